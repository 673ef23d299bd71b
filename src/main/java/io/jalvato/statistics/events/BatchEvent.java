/*
 * Wraps the held-back items as an "events" array, each item with its category, eventTimestamp and
 * eventData. add is not synchronized; Tracker calls it only under its heldBack lock. Category 0
 * does not appear in the batch's URL.
 */
package io.jalvato.statistics.events;

import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Don't use this class directly. The events held back until the install event went, sent in one
 * request; the Tracker fills it and posts it to .../events/mobile-app/batch, not under a category.
 */
public class BatchEvent extends Event {
    private final List<Param> events = new ArrayList<>();

    public void add(Param event) {
        events.add(event);
    }

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param().put("events", events);
    }

    @Override
    public int getCategory() {
        return 0;
    }
}
