/*
 * Builds the install event's payload: the install time captured when the event is constructed, a
 * referrer that falls back to the stored value, and the optional click and install-begin
 * timestamps. Before sending it sets a session ID in Config. After sending it hands a new
 * BatchEvent to the tracker.
 */
package io.jalvato.statistics.events;

import android.app.Activity;
import android.support.annotation.WorkerThread;

import io.jalvato.JalvaTo;
import io.jalvato.Config;
import io.jalvato.internal.Param;
import io.jalvato.internal.log.Logger;
import io.jalvato.statistics.Tracker;

/**
 * Don't use this class directly. This is only for tracking Install.
 */
public class InstallEvent extends Event {
    public static final int EVENT_CATEGORY = 9161;
    private long installTime;
    private String referrer;
    private Activity activity;

    @Override
    public void onBeforeSendingEvent() {
        super.onBeforeSendingEvent();
        // The session ID is set after the superclass's pre-send step.
        Config.getInstance().setSessionID();
    }

    @Override
    @WorkerThread
    public void onAfterSendingEvent() {
        super.onAfterSendingEvent();
        // Runs on a worker thread, and each install send is followed by a batch send.
        JalvaTo.getTracker().sendBatch(new BatchEvent());
    }

    /**
     * Constructor with install referrer
     *
     * @param referrer install/inapp referrer
     */
    public InstallEvent(String referrer) {
        this.referrer = referrer;
        // Install time is read from Config when the event is constructed, not when it is sent.
        this.installTime = Config.getInstance().getInstallTime();
    }

    @Override
    public Param getEventData(Tracker tracker) {
        Param param = new Param();

        param.put("systemInstallTimestamp", installTime);
        // A null referrer, the literal "null", or one containing "not-set" is replaced by the
        // stored "InstallReferrer", which defaults to the string "null". The field is overwritten,
        // so later calls reuse the replacement.
        if (referrer == null || referrer.equals("null") || referrer.contains("not-set")) {
            String storedReferrer = Config.getInstance().getString("InstallReferrer", "null");
            Logger.d("update Referrer " + referrer + " -> " + storedReferrer);
            referrer = storedReferrer;
        }

        param.maybePut("googleReferrer", referrer);
        // The stored seconds are scaled to milliseconds, and zero values are left out, as in the
        // deeplink event.
        long referrerClickMillis = Config.getInstance().getLong("ReferrerClickTimestampSeconds", 0) * 1000;
        long installBeginMillis = Config.getInstance().getLong("InstallBeginTimestampSeconds", 0) * 1000;
        if (referrerClickMillis != 0) {
            param.put("systemInstallClickTimestamp", referrerClickMillis);
        }
        if (installBeginMillis != 0) {
            param.put("systemInstallStartTimestamp", installBeginMillis);
        }
        return param;
    }

    @Override
    public int getCategory() {
        return EVENT_CATEGORY;
    }
}
