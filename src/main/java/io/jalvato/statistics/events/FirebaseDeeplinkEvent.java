/*
 * Reports a deeplink URI as an event whose category and payload depend on which launch-type event
 * the tracker hands back when this event is about to be sent. onBeforeSendingEvent stores the
 * value returned by the tracker's delayEvent in eventCategory. getEventData and getCategory both
 * read that field, so they give their intended results only after that call. Install categories
 * add the install timestamps to the payload. getCategory folds each known launch, foreground and
 * install category into one of three categories of its own. After sending, the tracker is asked to
 * delete its last event.
 */
package io.jalvato.statistics.events;

import io.jalvato.JalvaTo;
import io.jalvato.Config;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.internal.Param;
import io.jalvato.internal.log.Logger;
import io.jalvato.statistics.Tracker;

public class FirebaseDeeplinkEvent extends Event {
    /**
     * Three outgoing categories: install categories map to 9163, session categories to 9162, and
     * plain launch or foreground categories to 9168.
     */
    private static final int SESSION_FIRST_LAUNCH_EVENT_CATEGORY = 9163;
    private static final int LAUNCH_EVENT_CATEGORY = 9168;
    private static final int SESSION_LAUNCH_EVENT_CATEGORY = 9162;
    private String deeplinkUri;
    private Boolean timeOut;
    /**
     * Holds 0 until onBeforeSendingEvent stores the tracker's value.
     */
    int eventCategory;

    /**
     * Constructor with (deeplink) item label
     *
     * @param deeplinkUri deeplink url
     */
    public FirebaseDeeplinkEvent(String deeplinkUri) {
        super();
        this.deeplinkUri = deeplinkUri;
    }

    @Override
    public void onBeforeSendingEvent() {
        // The returned category selects both the payload shape in getEventData and the outgoing
        // category in getCategory.
        eventCategory = JalvaTo.getTracker().delayEvent();
        // An exception thrown while logging is caught and logged as a warning, so it cannot stop
        // the send preparation.
        try {
            Logger.i("switch " + eventCategory + " on FirebaseCallback");
        } catch (Exception e) {
            Logger.w("exception : " + e);
        }
        // The superclass step runs only after eventCategory is set.
        super.onBeforeSendingEvent();
    }

    @Override
    public Param getEventData(Tracker tracker) {
        // Only the install categories add the install timestamps; every other value sends the
        // deeplink alone.
        if (this.eventCategory == InstallEvent.EVENT_CATEGORY || this.eventCategory == DeepLinkInstallEvent.EVENT_CATEGORY) {
            Param param = new Param().put("deeplink", deeplinkUri);
            param.put("systemInstallTimestamp", Config.getInstance().getInstallTime());
            // Stored timestamps are in seconds and are scaled to milliseconds, so 1500 s becomes
            // 1500000 ms. A missing key reads as 0 and is then left out of the payload.
            long referrerClickMillis = Config.getInstance().getLong("ReferrerClickTimestampSeconds", 0) * 1000;
            long installBeginMillis = Config.getInstance().getLong("InstallBeginTimestampSeconds", 0) * 1000;
            if (referrerClickMillis != 0) {
                param.put("systemInstallClickTimestamp", referrerClickMillis);
            }
            if (installBeginMillis != 0) {
                param.put("systemInstallStartTimestamp", installBeginMillis);
            }
            return param;
        } else {
            return new Param().put("deeplink", deeplinkUri);
        }
    }

    @Override
    public boolean canBeSent() {
        // Not sent under limited user tracking; with trackJalvatoLinkOnly set, only links
        // isFromJalvato accepts are sent.
        return !JalvaTo.getLimitUserTracking() && (!DeepLink.trackJalvatoLinkOnly || DeepLink.isFromJalvato(deeplinkUri));
    }

    @Override
    public int getCategory() {
        // Any category not listed here falls through to 9162, the same as the session categories.
        switch (eventCategory) {
            case SessionLaunchEvent.EVENT_CATEGORY:
                return SESSION_LAUNCH_EVENT_CATEGORY;
            case InstallEvent.EVENT_CATEGORY:
                return SESSION_FIRST_LAUNCH_EVENT_CATEGORY;
            case DeepLinkSessionLaunchEvent.EVENT_CATEGORY:
                return SESSION_LAUNCH_EVENT_CATEGORY;
            case DeepLinkInstallEvent.EVENT_CATEGORY:
                return SESSION_FIRST_LAUNCH_EVENT_CATEGORY;
            case LaunchEvent.EVENT_CATEGORY:
                return LAUNCH_EVENT_CATEGORY;
            case SessionForgroundEvent.EVENT_CATEGORY:
                return SESSION_LAUNCH_EVENT_CATEGORY;
            case ForegroundEvent.EVENT_CATEGORY:
                return LAUNCH_EVENT_CATEGORY;
            case DeepLinkLaunchEvent.EVENT_CATEGORY:
                return LAUNCH_EVENT_CATEGORY;
            default:
                return SESSION_LAUNCH_EVENT_CATEGORY;
        }
    }

    @Override
    public void onAfterSendingEvent() {
        super.onAfterSendingEvent();
        // The tracker's last-event deletion runs only after the superclass's after-send step.
        JalvaTo.getTracker().deleteLastEvent();
    }
}
