/*
 * Drives Robolectric activities through their lifecycle and checks which events reach the server:
 * launch, background, foreground, new session and close, plus cases that must send nothing. hideUi
 * plays the app going out of view and then waits for the SDK's thread. backgroundAt rewrites the
 * stored background time to put a return inside or past the lifecycle time.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

import io.jalvato.statistics.page.AppActiveState;
import io.jalvato.statistics.page.LifecycleTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LifecycleTest extends SdkTestCase {

    private void backgroundAt(long timestamp) {
        Config.getInstance().setBackgroundTimestamp(timestamp);
    }

    private void hideUi() throws InterruptedException {
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        flush();
    }

    private int count(String pathEnd) {
        return (int) server.requests().stream().filter(request -> request.path.endsWith(pathEnd)).count();
    }

    @Test
    public void launchBackgroundForegroundAndClose() throws Exception {
        initInstalled();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        received(EVENTS + "9160");

        controller.pause().stop();
        hideUi();
        received(EVENTS + "9164");
        // After the launch and the first background, the previous session status holds LAUNCH's
        // code, 4.
        assertEquals(AppActiveState.LAUNCH.state, LifecycleTracker.getInstance().getPreviousSessionStatus());
        controller.start().resume();
        received(EVENTS + "9167");

        controller.pause().stop();
        hideUi();
        // Overwrites the background time just recorded. Now − lifecycleTime − 1000 ms is one
        // second past the limit, so the return starts a new session.
        backgroundAt(System.currentTimeMillis() - JalvaTo.getLifecycleTime() - 1000);
        controller.start().resume();
        received(EVENTS + "9166");

        controller.pause().stop().destroy();
        received(EVENTS + "9169");
        // Two returns and a close, yet only the first launch sent 9160.
        assertEquals(1, count("9160"));
    }

    @Test
    public void launchWithinLifecycleTimeIsNoNewSession() throws Exception {
        initInstalled();
        // One minute back lies within the lifecycle time, so the launch gets 9165.
        backgroundAt(System.currentTimeMillis() - 60000);
        Robolectric.buildActivity(Activity.class).setup();
        received(EVENTS + "9165");
        assertNotSent(EVENTS + "9160");
    }

    @Test
    public void rotationAndQuickRelaunchReportNoShutdown() throws Exception {
        initInstalled();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        received(EVENTS + "9160");
        Bundle state = new Bundle();
        // First a destroy with saved state, as on rotation, then a recreation from that state,
        // then a quick full relaunch. None of these counts as a close or as a new launch.
        controller.pause().stop().saveInstanceState(state).destroy();
        flush();
        Robolectric.buildActivity(Activity.class).create(state).start().resume().pause().stop().destroy();
        flush();
        Robolectric.buildActivity(Activity.class).setup();
        assertNotSent(EVENTS + "9169");
        assertEquals(1, count("9160"));
        assertEquals(0, count("9165"));
    }

    @Test
    public void activityCreatedBeforeInitIsNotTracked() throws Exception {
        ActivityController<Activity> early = Robolectric.buildActivity(Activity.class).create();
        initInstalled();
        // Created before init, so this activity was never registered, and its lifecycle calls send
        // nothing, even on background.
        early.start().resume().pause().stop();
        hideUi();
        // An empty path end matches any request, so this checks that none arrived.
        assertNotSent("");

        Robolectric.buildActivity(Activity.class).setup();
        received(EVENTS + "9160");
    }

    @Test
    public void pauseOfUntrackedSplashDoesNotHideTheNextBackground() throws Exception {
        ActivityController<Activity> splash = Robolectric.buildActivity(Activity.class).create();
        initInstalled();
        splash.start().resume().pause();
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        // The splash stops only after main has resumed, so the splash's earlier pause must not
        // count as the app leaving.
        splash.stop();
        received(EVENTS + "9160");

        main.pause().stop();
        hideUi();
        received(EVENTS + "9164");
        main.start().resume();
        received(EVENTS + "9167");
    }

    @Test
    public void manualTrackingReportsTheLaunch() throws Exception {
        LifecycleTracker.disableAutoLifecycleTracking();
        initInstalled();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With automatic tracking off, the activity's own callbacks send nothing, and the manual
        // call below reports the launch.
        assertNotSent("");

        LifecycleTracker.getInstance().onActivityCreated(activity, null);
        received(EVENTS + "9160");
    }
}
