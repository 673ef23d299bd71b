/*
 * Answers whether an activity was registered.
 */
package io.jalvato.statistics.page;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The activities created since the SDK started; only those are tracked.
 */
public class PageInfoRegistry {
    /**
     * Weak keys: the set does not keep an activity alive, and a collected activity drops out
     * without any removal call.
     */
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public void register(Activity activity) {
        activities.add(activity);
    }

    public boolean isTrackable(Activity activity) {
        return activities.contains(activity);
    }
}
