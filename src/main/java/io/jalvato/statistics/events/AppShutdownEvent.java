/*
 * Carries no data, only its category 9169; Tracker.cancelSendingShutDownEvent finds a still-held
 * event by that number and drops it.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * Don't use this class directly. Sent when the app's last activity is destroyed.
 */
public class AppShutdownEvent extends Event {
    public static final int EVENT_CATEGORY = 9169;

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param();
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
