/*
 * Carries no data, only its category 9164.
 */
package io.jalvato.statistics.events;

import io.jalvato.Config;
import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * Don't use this class directly. Sent when all of the app's UI is hidden; it stores the time,
 * which LifecycleTracker.isTimeOut reads.
 */
public class BackgroundEvent extends Event {
    public static final int EVENT_CATEGORY = 9164;

    public BackgroundEvent() {
        // The time is stored when the event is created, so it stays even if the event is later
        // cancelled, held back or never sent.
        Config.getInstance().setBackgroundTimestamp(System.currentTimeMillis());
    }

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param();
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
