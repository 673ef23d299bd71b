/*
 * Sends the same data as DeepLinkLaunchEvent, under category 9162, but starts a new session. The
 * hook runs before Tracker builds the body, so this event already carries the new ID; when held
 * back, the ID is set at holding time.
 */
package io.jalvato.statistics.events;

import io.jalvato.Config;

/**
 * Don't use this class directly. Sent when a deep link starts a new session; it sets a new session ID.
 */
public class DeepLinkSessionLaunchEvent extends DeepLinkLaunchEvent {
    public static final int EVENT_CATEGORY = 9162;

    public DeepLinkSessionLaunchEvent(String deeplink) {
        super(deeplink);
    }

    @Override
    public void onBeforeSendingEvent() {
        super.onBeforeSendingEvent();
        Config.getInstance().setSessionID();
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
