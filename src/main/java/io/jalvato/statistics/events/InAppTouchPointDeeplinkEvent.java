/*
 * Reports a deeplink opened from an in-app touch point and takes the place of a launch-type event
 * that was recently scheduled. Before sending, it cancels that event and picks its own category
 * from what it cancelled.
 */
package io.jalvato.statistics.events;

import io.jalvato.JalvaTo;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.internal.Param;
import io.jalvato.statistics.Tracker;

public class InAppTouchPointDeeplinkEvent extends Event {
    private static final int SESSION_LAUNCH_EVENT_CATEGORY = 9162;
    private static final int LAUNCH_EVENT_CATEGORY = 9168;
    public static boolean trackJalvatoLinkOnly = false;
    private String deeplinkUri;
    private Boolean timeOut;
    /**
     * Starts true, so getCategory returns 9162 unless onBeforeSendingEvent cancels a plain
     * launch-type event.
     */
    private boolean isSession = true;

    /**
     * Constructor with (deeplink) item label
     *
     * @param deeplinkUri deeplink url
     */
    public InAppTouchPointDeeplinkEvent(String deeplinkUri) {
        super();
        this.deeplinkUri = deeplinkUri;
    }

    @Override
    public void onBeforeSendingEvent() {
        super.onBeforeSendingEvent();
        // The || stops at the first cancellation that succeeds. Cancelling a foreground, launch or
        // deeplink launch event switches to 9168. Otherwise the three session categories are
        // cancelled and 9162 is kept.
        if (JalvaTo.getTracker().cancelRecentSending(ForegroundEvent.EVENT_CATEGORY) ||
                JalvaTo.getTracker().cancelRecentSending(LaunchEvent.EVENT_CATEGORY) ||
                JalvaTo.getTracker().cancelRecentSending(DeepLinkLaunchEvent.EVENT_CATEGORY)) {
            isSession = false;
        } else {
            JalvaTo.getTracker().cancelRecentSending(DeepLinkSessionLaunchEvent.EVENT_CATEGORY);
            JalvaTo.getTracker().cancelRecentSending(SessionForgroundEvent.EVENT_CATEGORY);
            JalvaTo.getTracker().cancelRecentSending(SessionLaunchEvent.EVENT_CATEGORY);
        }
    }

    @Override
    public Param getEventData(Tracker tracker) {
        return new Param().put("deeplink", deeplinkUri);
    }

    @Override
    public boolean canBeSent() {
        return !JalvaTo.getLimitUserTracking() && (!DeepLink.trackJalvatoLinkOnly || DeepLink.isFromJalvato(deeplinkUri));
    }

    @Override
    public int getCategory() {
        return isSession ? SESSION_LAUNCH_EVENT_CATEGORY : LAUNCH_EVENT_CATEGORY;
    }
}
