/*
 * Keeps one shared app-activity state, whose changes go through ObserverListWithState's setState.
 * start classifies the first activity: first run opened by a deeplink, first run without a
 * deeplink (which triggers a deferred deeplink fetch), a later run opened by a deeplink, or a
 * plain launch. foreground, background and shutDown each set a single fixed state. Both the
 * previous and current state begin as OFF.
 */
package io.jalvato.statistics.page;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.util.Log;

import io.jalvato.Config;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.deviceinfo.InstallReferrerProvider;
import io.jalvato.integration.IntegrationManager;
import io.jalvato.internal.ObserverListWithState;
import io.jalvato.internal.tasks.CompletableFuture;
import io.jalvato.statistics.DeferredLinkManager;

public class ApplicationStateManager extends ObserverListWithState<AppActiveState> {
    Context context;
    /**
     * Created lazily by getInstance. The context from the first call is kept, and contexts passed
     * later are ignored.
     */
    private static ApplicationStateManager instance;

    /**
     * A shared static future, which nothing in this class completes.
     */
    public static CompletableFuture<String> deferredDeeplinkFutrue = new CompletableFuture<>();

    public static ApplicationStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationStateManager(context);
        }
        return instance;
    }

    private ApplicationStateManager(Context context) {
        previousState = AppActiveState.OFF;
        currentState = AppActiveState.OFF;
        this.context = context;
    }


    @MainThread
    public void start(Activity activity) {
        Log.d("LifeCycle Test", "start");
        // First-run handling comes first, so a first-run deeplink yields DEEPLINKINSTALL rather
        // than DEEPLINKLAUNCH.
        if (Config.getInstance().isFirstTime()) {
            //notifyInstalled
            IntegrationManager.notifyInstalled(context);

            final InstallReferrerProvider referrerProvider = new InstallReferrerProvider();

            // The install referrer is set before the deeplink check, on every first run.
            referrerProvider.setInstalledReferrer(context);

            // A first-run deeplink marks the intent with "jalvato_deeplink", records its URL and
            // package, and sets DEEPLINKINSTALL.
            if (DeepLink.hadOpened(activity)) {
                activity.getIntent().putExtra("jalvato_deeplink", true);
                DeepLink.setDeeplinkUrl(activity.getIntent().getDataString());
                DeepLink.setFromPackage(activity.getIntent().getPackage());
                setState(AppActiveState.DEEPLINKINSTALL);
            } else {
                // No state is set on this path. The fetch receives this manager.
                final DeferredLinkManager deeplinkManager = new DeferredLinkManager(activity);
                deeplinkManager.DeferredDeeplinkFetch(this);
            }
        } else if (DeepLink.hadOpened(activity)) {
            activity.getIntent().putExtra("jalvato_deeplink", true);
            DeepLink.setDeeplinkUrl(activity.getIntent().getDataString());
            DeepLink.setFromPackage(activity.getIntent().getPackage());
            setState(AppActiveState.DEEPLINKLAUNCH);
        } else {
            setState(AppActiveState.LAUNCH);
        }
    }

    public void foreground(Activity activity) {
        setState(AppActiveState.FROEGROUND);
    }

    public void shutDown(Activity activity) {
        setState(AppActiveState.OFF);
    }

    public void background() {
        setState(AppActiveState.BACKGROUND);
    }
}
