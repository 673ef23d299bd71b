/*
 * Describes the event for a return to the foreground: category 9167 and an empty payload, which
 * SessionForgroundEvent reuses under its own category.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * Don't use this class directly. Sent when the app comes back within the lifecycle time.
 */
public class ForegroundEvent extends Event {
    public static final int EVENT_CATEGORY = 9167;

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param();
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
