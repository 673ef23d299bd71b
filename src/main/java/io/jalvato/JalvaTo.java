/*
 * Holds the SDK-wide settings and wires the parts together at startup: init stores the app ID used
 * in request URLs, creates Config, reads the device details, and hands a new Tracker to the
 * LifecycleTracker.
 */
package io.jalvato;

import android.content.Context;

import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.statistics.Tracker;
import io.jalvato.statistics.page.LifecycleTracker;
import io.jalvato.statistics.page.PageInfoRegistry;

/**
 * Entry point of the SDK. The app calls init once, from Application.onCreate.
 */
public class JalvaTo {
    /**
     * 300000 ms, that is 5 minutes.
     */
    private static final long LIFECYCLE_TIME = 300000;

    public static String appId;
    private static Tracker tracker;
    private static boolean limitUserTracking = false;

    public static void init(Context context, String appId) {
        // Only the application context is kept, so the static singletons hold no activity.
        Context appContext = context.getApplicationContext();
        JalvaTo.appId = appId;
        // Config must exist first, because the Tracker and the events built later read it through
        // Config.getInstance.
        Config.init(appContext);
        DeviceInfo.getInstance().fetch(appContext);
        tracker = new Tracker();
        LifecycleTracker.getInstance(appContext, new PageInfoRegistry()).setTracker(tracker);
    }

    public static Tracker getTracker() {
        return tracker;
    }

    /**
     * While true, the deep link events that the app sends are not reported.
     */
    public static void setLimitUserTracking(boolean limit) {
        limitUserTracking = limit;
    }

    public static boolean getLimitUserTracking() {
        return limitUserTracking;
    }

    /**
     * Time in the background, in ms, after which a return starts a new session.
     */
    public static long getLifecycleTime() {
        return LIFECYCLE_TIME;
    }
}
