/*
 * The constructor wires everything in a fixed order: it takes the ApplicationStateManager
 * singleton first, because Session needs it; it optionally hooks the Application callbacks; and it
 * then attaches observers for seven AppActiveState values. Install observers block on the two
 * static futures before sending, and only then load attribution. Launch and foreground observers
 * pick a session or plain event by comparing time spent in background with the SDK lifecycle time.
 * Deep link observers pass the link and its parsed query map to any registered DeepLink callback
 * before the event goes out.
 */
package io.jalvato.statistics.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import io.jalvato.JalvaTo;
import io.jalvato.Config;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.internal.ObserverListWithState;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.internal.tasks.CompletableFuture;
import io.jalvato.statistics.Attribution;
import io.jalvato.statistics.Tracker;
import io.jalvato.statistics.events.AppShutdownEvent;
import io.jalvato.statistics.events.BackgroundEvent;
import io.jalvato.statistics.events.DeepLinkInstallEvent;
import io.jalvato.statistics.events.DeepLinkLaunchEvent;
import io.jalvato.statistics.events.DeepLinkSessionLaunchEvent;
import io.jalvato.statistics.events.Event;
import io.jalvato.statistics.events.ForegroundEvent;
import io.jalvato.statistics.events.InstallEvent;
import io.jalvato.statistics.events.LaunchEvent;
import io.jalvato.statistics.events.SessionForgroundEvent;
import io.jalvato.statistics.events.SessionLaunchEvent;

import java.util.HashMap;

/**
 * Single shared instance that turns AppActiveState transitions into SDK events. Every send runs on
 * JalvaToExecutor rather than on the thread that reports the state change.
 */
public class LifecycleTracker {

    /**
     * Registered with the Application as both component and activity lifecycle callbacks, and kept
     * so unregisterActivityLifecycleHandler can remove the same object; stays null when auto
     * tracking is off or the API level is below 14.
     */
    LifecycleCallBack callback;

    /**
     * Read only in the constructor, so it decides registration for the single instance that is
     * ever built.
     */
    static boolean autoLifecycleTracking = true;

    private PageInfoRegistry pageInfoRegistry;
    private Session session;
    private boolean pageTrackingEnabled = false;
    private Tracker tracker;

    private int onCreateCounter = 0;
    private int onResumeCounter = 0;

    private boolean isPaused = true;
    private boolean isDestroyed = true;
    private boolean isTrimMemory = false;

    ApplicationStateManager applicationStateManager;

    /**
     * The install observer waits up to 3000 ms on each future; whatever await returns from this
     * one becomes the InstallEvent referrer, while installDataFuture's result is ignored and only
     * delays the send.
     */
    public static CompletableFuture<String> referrerReceiverFuture = new CompletableFuture<>();
    public static CompletableFuture<String> installDataFuture = new CompletableFuture<>();

    private static LifecycleTracker instance;
    /**
     * The first call builds the instance; later calls ignore their arguments and return that same
     * object.
     */
    public static LifecycleTracker getInstance(Context context, PageInfoRegistry pageInfoRegistry) {
        if (instance == null) {
            instance = new LifecycleTracker(context, pageInfoRegistry);
        }

        return instance;
    }

    /**
     * Returns null until the two-argument overload has run once.
     */
    public static LifecycleTracker getInstance() {
        return instance;
    }

    public LifecycleTracker(Context context, PageInfoRegistry pageInfoRegistry) {
        this.pageInfoRegistry = pageInfoRegistry;

        applicationStateManager = ApplicationStateManager.getInstance(context);
        session = Session.getInstance(context, pageInfoRegistry, applicationStateManager);

        if(autoLifecycleTracking) {
            registerActivityLifecycleHandler(context, session);
        }

        observeSession(context);

    }

    /**
     * Takes effect only if called before the first getInstance(context, registry), because the
     * flag is checked only during construction.
     */
    public static void disableAutoLifecycleTracking() {
        autoLifecycleTracking = false;
    }

    private void registerActivityLifecycleHandler(Context context, Session session) {
        // Activity lifecycle callbacks exist from API 14, so older devices get only a log message
        // and no automatic tracking.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            callback = new LifecycleCallBack(session);

            // The application context must be an Application instance or this cast throws.
            Application app = (Application) context.getApplicationContext();
            app.registerComponentCallbacks(callback);
            app.registerActivityLifecycleCallbacks(callback);
        } else {
            Logger.e("You're running lower than Android 4.0; but automatic lifecycle tracking is enabled. " +
                    "you need to disable it and do it manually.\n" +
                    "For details, see https://docs.sdk.example/ko/advance/2-5-3.html");
        }
    }

    private void observeSession(final Context context) {

        applicationStateManager.observe(AppActiveState.INSTALL, new ObserverListWithState.Callback() {
            @Override
            public void call() {
                JalvaToExecutor.run(new Runnable() {
                    @Override
                    public void run() {
                        // Two sequential waits of up to 3000 ms each can hold this executor task
                        // for about six seconds, without blocking the thread that reported
                        // INSTALL.
                        installDataFuture.await(3000);
                        String referrer = referrerReceiverFuture.await(3000);
                        Event installEvent = new InstallEvent(referrer);
                        JalvaTo.getTracker().sendSDKEvent(installEvent);
                        // Install is marked only after the event has been handed to the tracker,
                        // then attribution is refreshed.
                        Config.getInstance().setInstalled();
                        setAttribution(context);
                    }
                });
            }
        });

        applicationStateManager.observe(AppActiveState.DEEPLINKINSTALL, new ObserverListWithState.Callback() {
            @Override
            public void call() {
                JalvaToExecutor.run(new Runnable() {
                    @Override
                    public void run() {
                        installDataFuture.await(3000);
                        // The deferred callback receives the link and its query parameters before
                        // the install event is sent.
                        if (DeepLink.deferredCallback != null) {
                            DeepLink.deferredCallback.TrackingLinkResponse(DeepLink.getDeeplinkUrl(), trackingLinkParser(DeepLink.getDeeplinkUrl()));
                        }
                        JalvaTo.getTracker().sendSDKEvent(new DeepLinkInstallEvent(DeepLink.getDeeplinkUrl()));
                        Config.getInstance().setInstalled();
                        setAttribution(context);
                    }
                });
            }
        });

        applicationStateManager.observe(AppActiveState.DEEPLINKLAUNCH, new ObserverListWithState.Callback() {
            @Override
            public void call() {
                // cancelSendingShutDownEvent is evaluated first, so a pending shutdown is
                // cancelled on every deep link launch. The event is skipped only when that cancel
                // succeeded and the link came from this app's own package, so the return is
                // treated as a continuation of the same session.
                if (tracker.cancelSendingShutDownEvent() &&
                        DeepLink.getFromPackage() != null &&
                        DeepLink.getFromPackage().equals(context.getPackageName()))
                    return;
                // A timed-out background period turns the launch into a session launch; otherwise
                // a plain deep link launch is sent.
                if (isTimeOut()) {

                    JalvaToExecutor.run(new Runnable() {
                        @Override
                        public void run() {
                            if (DeepLink.deeplinkCallback != null) {
                                DeepLink.deeplinkCallback.TrackingLinkResponse(DeepLink.getDeeplinkUrl(), trackingLinkParser(DeepLink.getDeeplinkUrl()));
                            }
                            tracker.sendSDKEvent(new DeepLinkSessionLaunchEvent(DeepLink.getDeeplinkUrl()));
                        }
                    });
                } else {
                    JalvaToExecutor.run(new Runnable() {
                        @Override
                        public void run() {
                            if (DeepLink.deeplinkCallback != null) {
                                DeepLink.deeplinkCallback.TrackingLinkResponse(DeepLink.getDeeplinkUrl(), trackingLinkParser(DeepLink.getDeeplinkUrl()));
                            }
                            tracker.sendSDKEvent(new DeepLinkLaunchEvent(DeepLink.getDeeplinkUrl()));
                        }
                    });
                }
            }
        });

        applicationStateManager.observe(AppActiveState.LAUNCH, new ObserverListWithState.Callback() {
            @Override
            public void call() {
                // When a pending shutdown was just cancelled, the launch is treated as the same
                // run and no launch event is sent.
                if (tracker.cancelSendingShutDownEvent()) { return;}
                if (isTimeOut()) {
                    JalvaToExecutor.run(new Runnable() {
                        @Override
                        public void run() {
                            tracker.sendSDKEvent(new SessionLaunchEvent());
                        }
                    });
                } else {
                    JalvaToExecutor.run(new Runnable() {
                        @Override
                        public void run() {
                            tracker.sendSDKEvent(new LaunchEvent());
                        }
                    });
                }
            }
        });

        applicationStateManager.observe(AppActiveState.FROEGROUND, new ObserverListWithState.Callback() {
            @Override
            public void call() {
            // Same timeout rule as launch: past the lifecycle time a session foreground is sent,
            // otherwise a plain foreground.
            if (isTimeOut()) {
                JalvaToExecutor.run(new Runnable() {
                    @Override
                    public void run() {
                        tracker.sendSDKEvent(new SessionForgroundEvent());
                    }
                });
            } else {
                JalvaToExecutor.run(new Runnable() {
                    @Override
                    public void run() {
                        tracker.sendSDKEvent(new ForegroundEvent());
                    }
                });
            }
            }
        });

        applicationStateManager.observe(AppActiveState.BACKGROUND, new ObserverListWithState.Callback() {
            @Override
            public void call() {
                JalvaToExecutor.run(new Runnable() {
                    @Override
                    public void run() {
                        tracker.sendSDKEvent(new BackgroundEvent());
                    }
                });
            }
        });

        applicationStateManager.observe(AppActiveState.OFF, new ObserverListWithState.Callback() {
            @Override
            public void call() {
                JalvaToExecutor.run(new Runnable() {
                    @Override
                    public void run() {
                        // Any pending background event is cancelled first. If the tracker's manual
                        // flag is set, it is cleared instead of sending a shutdown, so exactly one
                        // automatic shutdown is suppressed per manual flag.
                        tracker.cancelSendingBackgrundEvent();
                        if (JalvaTo.getTracker().isManual) {
                            JalvaTo.getTracker().isManual = false;
                        } else {
                            tracker.sendSDKEvent(new AppShutdownEvent());
                        }
                    }
                });
            }
        });
    }


    /**
     * Delegates to the shared Session, which updates its counters and may start the application
     * state.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        session.onActivityCreated(activity, savedInstanceState);
    }


    /**
     * The launch, foreground, background and off observers use this field. It must be set before
     * any of those states fire. Install paths use JalvaTo.getTracker() instead.
     */
    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Stored and reported here only; nothing in this class reads it.
     */
    public void setPageTrackingEnabled(boolean enabled) {
        pageTrackingEnabled = enabled;
    }

    public boolean isPageTrackingEnabled() {
        return pageTrackingEnabled;
    }

    /**
     * Returns the raw state value of the state the manager held before its current one.
     */
    public int getPreviousSessionStatus () {
        return applicationStateManager.getPreviousState().state;
    }

    @VisibleForTesting
    public void unregisterActivityLifecycleHandler(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application app = (Application) context.getApplicationContext();
            app.unregisterActivityLifecycleCallbacks(callback);
            app.unregisterComponentCallbacks(callback);
        }
    }

    public boolean isTimeOut() {
        // Times are in milliseconds. For example, with a background timestamp of 1,000,000 and now
        // at 1,040,000, 40,000 ms have elapsed; a lifecycle time of 30,000 gives true, which
        // selects the session variant. Equality counts as not timed out.
        return JalvaTo.getLifecycleTime() < System.currentTimeMillis() - Config.getInstance().getBackgroundTimestamp();
    }

    /**
     * Cached attribution is loaded at once. The server update waits for the first FETCHED notice
     * if device info is still in state NONE; in any other state it runs immediately.
     */
    static void setAttribution(final Context context) {
        final Attribution attribution = new Attribution();
        attribution.load();

        if (DeviceInfo.getInstance().getState() == DeviceInfo.State.NONE) {
            DeviceInfo.getInstance().once(DeviceInfo.State.FETCHED, new ObserverListWithState.Callback() {

                @Override
                public void call() {
                    attribution.updateFromServer(context);
                }
            });
        } else {
            attribution.updateFromServer(context);
        }
    }

    private HashMap trackingLinkParser(String trackingLink) {
        HashMap<String, String> hashMap = new HashMap<>();

        try {
            if (!trackingLink.contains("?")) {
                return hashMap;
            } else {
                // Only the text after the first '?' is parsed; anything before it is dropped.
                trackingLink = trackingLink.substring(trackingLink.indexOf('?') + 1);
            }

            if (trackingLink.contains("&")) {
                String[] array = trackingLink.split("&");
                if(array.length <= 0) {
                    throw new Exception("There ins no key,even There is '&' query : "+trackingLink);
                }
                for(String keyValue : array) {
                    // Split drops trailing empty pieces but keeps leading ones, so "?&a=1" yields
                    // an empty first segment that is skipped here.
                    if (keyValue.isEmpty()) continue;
                    // The limit of 2 keeps any further '=' inside the value, and a key without '='
                    // maps to an empty string.
                    String[] split = keyValue.split("=", 2);
                    hashMap.put(split[0], split.length > 1 ? split[1] : "");
                }
            } else if(trackingLink.contains("=")){
                String[] array = trackingLink.split("=", 2);
                hashMap.put(array[0], array[1]);
            } else {
                throw new Exception("There is no key, even There is '?' query : "+trackingLink);
            }

        } catch (Exception e) {
            Logger.e("DeferrerdLink is not matched with Format.", e);
            return hashMap;
        }

        return hashMap;
    }
}
