/*
 * A scripted run rather than a check: it asserts nothing and prints every request the stub
 * received. The @Config here is Robolectric's, and it names ExampleApp as the application.
 */
package io.jalvato.example;

import android.content.ComponentCallbacks2;

import io.jalvato.statistics.Tracker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.JalvatoServerStub;

/**
 * Runs the example app against the server stand-in: launch (the first, so the install), background,
 * foreground and close, then prints what the server got. Run: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {
    private static JalvatoServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new JalvatoServerStub();
        // Set in @BeforeClass, which runs before Robolectric creates ExampleApp for the test, so
        // init already sees it.
        System.setProperty("jalvato.host", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        // On the first run the purchase is held during the install and sent in a batch. The result
        // of this wait is not checked.
        server.await("/batch", 10000);

        screen.pause().stop();
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // Sleeps for the SDK's event delay, so the held background event goes out before the
        // return.
        Thread.sleep(Tracker.SDK_EVENT_DELAY);
        screen.start().resume();
        Thread.sleep(Tracker.SDK_EVENT_DELAY);
        screen.pause().stop().destroy();
        // Waits up to 10 s for the close event.
        server.await("/9169", 10000);

        System.out.println("\nThe server got:");
        for (JalvatoServerStub.Request request : server.requests()) {
            System.out.println(request);
        }
    }
}
