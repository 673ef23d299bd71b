/*
 * Describes a launch event: category 9165 and an empty payload. SessionLaunchEvent extends it, so
 * it inherits the empty payload and adds a session reset.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * Don't use this class directly. Sent when the app starts within the lifecycle time of its last background.
 */
public class LaunchEvent extends Event {
    public static final int EVENT_CATEGORY = 9165;

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param();
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
