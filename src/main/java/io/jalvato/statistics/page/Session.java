/*
 * Tracks how many trackable activities are created and resumed, and turns those counts plus
 * several flags into ApplicationStateManager calls. The first fresh create starts the app. A
 * UI-hidden memory trim reports background, and the next trackable resume reports foreground, or a
 * start when the activity was opened by a deep link. Destroying the last created activity while
 * none is resumed reports shutdown. Untrackable activities are registered but otherwise ignored,
 * except that their pause suppresses the next trim.
 */
package io.jalvato.statistics.page;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;

import io.jalvato.JalvaTo;
import io.jalvato.Config;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.internal.log.Logger;

class Session {

    boolean trackable = false;
    boolean isOnForeground = false;

    Context context;

    PageInfoRegistry pageInfoRegistry;
    private static Session instance;

    /**
     * Trackable creates minus destroys, and trackable resumes minus pauses; both must reach zero
     * for a shutdown.
     */
    private int onCreateCounter = 0;
    private int onResumeCounter = 0;

    /**
     * Both start true so the very first create can start the app and the first resume is counted.
     */
    private boolean isPaused = true;
    private boolean isDestroyed = true;
    /**
     * Set by a UI-hidden trim and consumed by the next resume; isDontTrack makes the next trim be
     * skipped once.
     */
    private boolean isTrimMemory = false;
    private boolean isDontTrack = false;

    private ApplicationStateManager applicationStateManager;

    public Session(Context context, PageInfoRegistry pageInfoRegistry, ApplicationStateManager applicationStateManager) {
        this.context = context;
        this.pageInfoRegistry = pageInfoRegistry;

        this.applicationStateManager = applicationStateManager;
    }

    /**
     * The first call builds the instance; later calls ignore their arguments.
     */
    public static Session getInstance(Context context, PageInfoRegistry pageInfoRegistry, ApplicationStateManager applicationStateManager) {
        if (instance == null) {
            instance = new Session(context, pageInfoRegistry, applicationStateManager);
        }

        return instance;
    }


    @MainThread
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Registration happens before the trackable check, so every activity is registered,
        // including ones that are then ignored.
        pageInfoRegistry.register(activity);
        if (!pageInfoRegistry.isTrackable(activity))
            return;

        // activity number update
        onCreateCounter++;

        // savedInstanceState is not null when the activity is being re-created
        if (savedInstanceState != null) {
            // A re-created activity, for example after a configuration change, cancels the
            // shutdown that its destruction may have queued.
            boolean shutDownCancelled = JalvaTo.getTracker().cancelSendingShutDownEvent();
            Logger.i("AppShutDown is cancled : " + shutDownCancelled);
        }

        // Only a cold first create starts the app. Example: from the initial state the counter
        // goes 0 to 1 with no resumes, both flags true and no saved state, so start runs; a
        // rotation brings saved state and skips it.
        if (onCreateCounter == 1 && onResumeCounter == 0 && isDestroyed && isPaused && savedInstanceState == null) {
            applicationStateManager.start(activity);

            isTrimMemory = false;
        }

        isDestroyed = false;

        Logger.i(activity.getClass().getName() + " onCreate - " +
                        "onCreateCounter : " + onCreateCounter +
                        " onResumeCounter : " + onResumeCounter +
                        " isDestroyed : " + isDestroyed +
                        " isPaused : " + isPaused +
                        " isTrimMemory : " + isTrimMemory
        );
    }
    @MainThread
    public void onActivityResumed(Activity activity) {
        // Resuming an untrackable activity clears a pending trim, so a later trackable resume will
        // not report foreground.
        if (!pageInfoRegistry.isTrackable(activity)) {
            if (isTrimMemory) {
                isTrimMemory = false;
            }
            return;
        }

        // A trackable activity is in front again, so an earlier untrackable pause no longer
        // hides the next onTrimMemory call.
        isDontTrack = false;

        // Counts only after a pause, so two resumes without a pause between them add one.
        if (isPaused) {
            onResumeCounter++;
        } else {
            Logger.i("isPaused is false");
        }

        if (isTrimMemory) {
            // Returning through a deep link restarts the app state instead of reporting
            // foreground.
            if (DeepLink.hadOpened(activity)) {
                applicationStateManager.start(activity);
            } else {
                applicationStateManager.foreground(activity);
            }

            isTrimMemory = false;
        } else {
            Logger.i("can't generate foreground Event " +
                            "onResume - " +
                            "onCreateCounter : " + onCreateCounter +
                            " onResumeCounter : " + onResumeCounter +
                            " isDestroyed : " + isDestroyed +
                            " isPaused : " + isPaused +
                            " isTrimMemory : " + isTrimMemory
            );
        }

        isPaused = false;

        Logger.i(activity.getClass().getName() + " onResume - " +
                        "onCreateCounter : " + onCreateCounter +
                        " onResumeCounter : " + onResumeCounter +
                        " isDestroyed : " + isDestroyed +
                        " isPaused : " + isPaused +
                        " isTrimMemory : " + isTrimMemory
        );

        boolean hadOpened = DeepLink.hadOpened(activity);
        boolean firstEver = Config.getInstance().isFirstTime();
        // The intent is tagged only for deep link opens after the first run of the app.
        if (hadOpened && !firstEver) {
            Intent intent = activity.getIntent();
            intent.putExtra("jalvato_deeplink", true);
        }
    }

    @MainThread
    public void onActivityPaused(Activity activity) {
        if (!pageInfoRegistry.isTrackable(activity)) {
            // An untrackable pause makes the next onTrimMemory call be skipped once, unless a
            // trackable activity resumes first.
            isDontTrack = true;
            return;
        }

        // Decrements on every trackable pause; the counter is checked against zero on destroy.
        onResumeCounter--;
        isPaused = true;

        Logger.i(activity.getClass().getName() + " onPaused - " +
                        "onCreateCounter : " + onCreateCounter +
                        " onResumeCounter : " + onResumeCounter +
                        " isDestroyed : " + isDestroyed +
                        " isPaused : " + isPaused +
                        " isTrimMemory : " + isTrimMemory
        );
    }
    @MainThread
    public void onActivityDestroyed(Activity activity) {
        if (!pageInfoRegistry.isTrackable(activity)) {
            return;
        }

        // activity number update
        onCreateCounter--;

        // Example: backing out of a single activity pauses it (resumes 1 to 0), then destroys it
        // (creates 1 to 0), which reports shutdown.
        if (onCreateCounter == 0 && onResumeCounter == 0) {
            applicationStateManager.shutDown(activity);
        }
        isDestroyed = true;

        Logger.i(activity.getClass().getName() + " onDestroy - " +
                        "onCreateCounter : " + onCreateCounter +
                        " onResumeCounter : " + onResumeCounter +
                        " isDestroyed : " + isDestroyed +
                        " isPaused : " + isPaused +
                        " isTrimMemory : " + isTrimMemory
        );
    }
    @MainThread
    public void onTrimMemory(int level) {
        // Skips exactly one trim after an untrackable pause.
        if (isDontTrack) {
            isDontTrack = false;
            return;
        }
        // Only TRIM_MEMORY_UI_HIDDEN, which the platform sends when the app's UI is no longer
        // visible, counts as backgrounding; other levels do nothing.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            applicationStateManager.background();
            isTrimMemory = true;

            Logger.i("onTrimMemory - " +
                            "onCreateCounter : " + onCreateCounter +
                            " onResumeCounter : " + onResumeCounter +
                            " isDestroyed : " + isDestroyed +
                            " isPaused : " + isPaused +
                            " isTrimMemory : " + isTrimMemory
            );
        }
    }
}
