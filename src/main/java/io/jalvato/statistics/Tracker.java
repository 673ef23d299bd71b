/*
 * Routes events three ways. sendEvent queues a post at once. sendSDKEvent parks the event in held
 * until a timer fires, and a cancel in between drops it. holdBack turns any non-install event into
 * a Param in heldBack while the install is pending, and sendBatch posts those later. Each list has
 * its own lock.
 */
package io.jalvato.statistics;

import io.jalvato.Config;
import io.jalvato.Constants;
import io.jalvato.JalvaTo;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.internal.Param;
import io.jalvato.internal.networking.ABRequest;
import io.jalvato.internal.networking.ABResponse;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.events.AppShutdownEvent;
import io.jalvato.statistics.events.BackgroundEvent;
import io.jalvato.statistics.events.BatchEvent;
import io.jalvato.statistics.events.Event;
import io.jalvato.statistics.events.InstallEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Posts events to the server. The app's events go at once; the SDK's own events are held
 * SDK_EVENT_DELAY ms first, so that a state that follows can still cancel them. Until the install
 * event has gone, every other event is held back and sent after it in one batch.
 */
public class Tracker {
    public static final long SDK_EVENT_DELAY = 1000;

    /**
     * Static, so every Tracker shares one timer thread.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public boolean isManual = false;

    /**
     * Read when a body is built, so a change reaches only the events posted after it.
     */
    private String userId;
    private String userEmail;
    private String userPhoneNumber;

    /** SDK events waiting out their delay, oldest first. */
    private final List<Event> held = new ArrayList<>();
    /** Events held back until the install event has gone, as they are sent in the batch. */
    private final List<Param> heldBack = new ArrayList<>();

    public void sendEvent(final Event event) {
        // An event with canBeSent false is dropped; a held-back event is already stored and must
        // not also be sent.
        if (!event.canBeSent() || holdBack(event)) {
            return;
        }
        sendNow(event);
    }

    private void sendNow(final Event event) {
        // The executor orders the onBeforeSendingEvent calls and the body building; each request
        // then goes out on its own thread, so the order in which requests arrive is not fixed.
        JalvaToExecutor.run(new Runnable() {
            @Override
            public void run() {
                send(event);
            }
        });
    }

    public void sendSDKEvent(final Event event) {
        // The install check happens now, not when the delay ends.
        if (!event.canBeSent() || holdBack(event)) {
            return;
        }
        synchronized (held) {
            held.add(event);
        }
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (held) {
                    // remove compares with equals, which Event does not override, so only this
                    // very object matches; if a cancel took it out meanwhile, nothing is sent.
                    // Example: a BackgroundEvent held at 0 ms and cancelled at 400 ms finds itself
                    // gone at 1000 ms.
                    if (!held.remove(event)) {
                        return;
                    }
                }
                sendNow(event);
            }
        }, SDK_EVENT_DELAY, TimeUnit.MILLISECONDS);
    }

    public void sendBatch(BatchEvent batch) {
        synchronized (heldBack) {
            // With nothing held back, no request is made at all.
            if (heldBack.isEmpty()) {
                return;
            }
            for (Param event : heldBack) {
                batch.add(event);
            }
            heldBack.clear();
        }
        // Posted outside the lock, directly on the caller's thread, and without calling the
        // batch's onBeforeSendingEvent.
        post(batch, "batch");
    }

    /**
     * Cancels the newest held event of this category; true if there was one.
     */
    public boolean cancelRecentSending(int category) {
        synchronized (held) {
            // Scans from the newest. Example: with held categories [9164, 9169, 9164], a cancel of
            // 9164 removes only the last one, leaving [9164, 9169].
            for (int i = held.size() - 1; i >= 0; i--) {
                if (held.get(i).getCategory() == category) {
                    held.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean cancelSendingShutDownEvent() {
        return cancelRecentSending(AppShutdownEvent.EVENT_CATEGORY);
    }

    public void cancelSendingBackgrundEvent() {
        cancelRecentSending(BackgroundEvent.EVENT_CATEGORY);
    }

    /**
     * The category of the newest held event, 0 if none is held.
     */
    public int delayEvent() {
        synchronized (held) {
            return held.isEmpty() ? 0 : held.get(held.size() - 1).getCategory();
        }
    }

    public void deleteLastEvent() {
        synchronized (held) {
            // Removes the newest held event, whatever its category.
            if (!held.isEmpty()) {
                held.remove(held.size() - 1);
            }
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    private boolean holdBack(Event event) {
        // InstallEvent and its subclasses are never held back, so the install event itself can end
        // the pending phase.
        if (event instanceof InstallEvent || !installPending()) {
            return false;
        }
        // The hook and the data capture run now, stamped with the time of holding; the event's own
        // onAfterSendingEvent never runs, only the batch's.
        event.onBeforeSendingEvent();
        Param item = new Param()
                .put("category", event.getCategory())
                .put("eventTimestamp", System.currentTimeMillis())
                .put("eventData", event.getEventData(this));
        synchronized (heldBack) {
            heldBack.add(item);
        }
        return true;
    }

    /**
     * True until the install event has gone: the app is not installed yet, or its install event is
     * still held.
     */
    private boolean installPending() {
        // isFirstTime stays true until setInstalled has been called.
        if (Config.getInstance().isFirstTime()) {
            return true;
        }
        // An install event taken out of held for sending ends the pending phase at once, before
        // the server has answered.
        synchronized (held) {
            for (Event event : held) {
                if (event instanceof InstallEvent) {
                    return true;
                }
            }
        }
        return false;
    }

    private void send(Event event) {
        event.onBeforeSendingEvent();
        // The category becomes the URL path; for example, a BackgroundEvent posts to
        // .../events/mobile-app/9164.
        post(event, String.valueOf(event.getCategory()));
    }

    private void post(final Event event, String path) {
        // Unset user fields are left out, but the user object is always sent, possibly as {}.
        Param user = new Param()
                .maybePut("id", userId)
                .maybePut("email", userEmail)
                .maybePut("phone", userPhoneNumber);
        Param body = new Param()
                .put("eventTimestamp", System.currentTimeMillis())
                .put("sdkVersion", "M_A_v1.6.1")
                .put("app", DeferredLinkManager.getApplicationData())
                .put("device", DeviceInfo.getInstance().serialize())
                .put("user", user)
                .maybePut("sessionID", Config.getInstance().getSessionID())
                .put("eventData", event.getEventData(this));
        ABRequest request = new ABRequest("POST", Constants.getHost() + "/api/v3/apps/" + JalvaTo.appId + "/events/mobile-app/" + path);
        request.body = body.toJson();
        request.callAsync(new ABRequest.Callback() {
            @Override
            public void done(ABRequest request, ABResponse response) {
                // Status 0: the server was not reached.
                if (response.status != 0) {
                    // Any answer counts, including error statuses such as 404 or 500.
                    event.onAfterSendingEvent();
                }
            }
        });
    }
}
