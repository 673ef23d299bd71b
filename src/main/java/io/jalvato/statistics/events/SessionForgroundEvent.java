/*
 * Reuses ForegroundEvent's empty payload under category 9166.
 */
package io.jalvato.statistics.events;

import io.jalvato.Config;

/**
 * Don't use this class directly. Sent when the app comes back after the lifecycle time; it sets a new session ID.
 */
public class SessionForgroundEvent extends ForegroundEvent {
    public static final int EVENT_CATEGORY = 9166;

    @Override
    public void onBeforeSendingEvent() {
        super.onBeforeSendingEvent();
        // Runs after Event's own hook, just before sending, so the new session ID is set before
        // this event goes out.
        Config.getInstance().setSessionID();
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
