/*
 * Base contract for everything Tracker sends: the category picks the URL path and getEventData
 * supplies the payload. If canBeSent returns false, Tracker drops the event; both hooks do nothing
 * unless overridden.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

/**
 * An event that the Tracker posts to the server under its category.
 */
public abstract class Event {

    public abstract Param getEventData(Tracker tracker);

    public abstract int getCategory();

    public boolean canBeSent() {
        return true;
    }

    /**
     * Called right before the event is sent.
     */
    public void onBeforeSendingEvent() {
    }

    /**
     * Called once the server answered.
     */
    public void onAfterSendingEvent() {
    }
}
