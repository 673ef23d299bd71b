/*
 * Adds a deeplink key to whatever data InstallEvent builds, and reports category 9163. Because it
 * is an InstallEvent, Tracker never holds it back, and while it waits in the delay list the
 * install still counts as pending.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * Don't use this class directly. Sent in place of the InstallEvent when a deep link opened the
 * first run; it carries the install data and the link.
 */
public class DeepLinkInstallEvent extends InstallEvent {
    public static final int EVENT_CATEGORY = 9163;
    private String deeplink;

    public DeepLinkInstallEvent(String deeplink) {
        super(null);
        this.deeplink = deeplink;
    }

    @Override
    public Param getEventData(Tracker tracker) {
        return super.getEventData(tracker).put("deeplink", deeplink);
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
