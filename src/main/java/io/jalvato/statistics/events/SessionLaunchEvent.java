/*
 * Reuses LaunchEvent's empty payload under category 9160.
 */
package io.jalvato.statistics.events;

import io.jalvato.Config;

/**
 * Don't use this class directly. Sent when the app starts a new session; it sets a new session ID.
 */
public class SessionLaunchEvent extends LaunchEvent {
    public static final int EVENT_CATEGORY = 9160;

    @Override
    public void onBeforeSendingEvent() {
        super.onBeforeSendingEvent();
        // Runs after the parent hook, at send time rather than when the event is built.
        Config.getInstance().setSessionID();
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
