/*
 * Forwards activity create, resume, pause and destroy callbacks, plus memory-trim callbacks, to a
 * Session. Each forwarded call is wrapped to catch any Throwable and report it through Logger.wtf,
 * so a failure in session handling does not propagate back into the platform callback. The other
 * callbacks both interfaces require are left empty.
 */
package io.jalvato.statistics.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.MainThread;

import io.jalvato.internal.log.Logger;

/**
 * Suppresses lint's NewApi check for the whole class.
 */
@SuppressLint("NewApi")
class LifecycleCallBack implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Every forwarded callback goes to this session, which is supplied once at construction.
     */
    private Session session;

    public LifecycleCallBack(Session session) {
        this.session = session;
    }

    @MainThread
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            session.onActivityCreated(activity, savedInstanceState);
        } catch (Throwable throwable) {
            Logger.wtf("Error occurred in onActivityCreated", throwable);
        }
    }

    @MainThread
    @Override
    public void onActivityResumed(Activity activity) {
        try {
            session.onActivityResumed(activity);
        } catch (Throwable throwable) {
            Logger.wtf("Error occurred in onActivityResumed", throwable);
        }
    }

    @MainThread
    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            session.onActivityDestroyed(activity);
        } catch (Throwable throwable) {
            Logger.wtf("Error occurred in onActivityDestroyed", throwable);
        }
    }

    @MainThread
    @Override
    public void onActivityPaused(Activity activity) {
        try {
            session.onActivityPaused(activity);
        } catch (Throwable throwable) {
            // The log message names onPaused, not onActivityPaused.
            Logger.wtf("Error occurred in onPaused", throwable);
        }
    }

    @MainThread
    @Override
    public void onTrimMemory(int level) {
        try {
            session.onTrimMemory(level);
        } catch (Throwable throwable) {
            Logger.wtf("Error occurred in onTrimMemory", throwable);
        }
    }

    /**
     * Start, stop and save-state events are not forwarded to the session.
     */
    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) { }

    /**
     * Configuration changes and low-memory events are ignored. Only onTrimMemory reaches the
     * session.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) { }

    @Override
    public void onLowMemory() { }
}
