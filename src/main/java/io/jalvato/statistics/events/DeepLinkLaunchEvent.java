/*
 * Sends only the link, under category 9168. The link is added with put rather than maybePut, so a
 * null link is not filtered out here.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * Don't use this class directly. Sent when a deep link starts the app within the lifecycle time.
 */
public class DeepLinkLaunchEvent extends Event {
    public static final int EVENT_CATEGORY = 9168;
    private String deeplink;

    public DeepLinkLaunchEvent(String deeplink) {
        this.deeplink = deeplink;
    }

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param().put("deeplink", deeplink);
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
