/*
 * Gives each test a new server stub and resets the SDK's static state to its defaults. After the
 * test, it drops events still held and stops the stub. The helpers wait on the stub: received for
 * a request that must arrive, assertNotSent for one that must not, and flush for the SDK's
 * executor.
 */
package io.jalvato;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.android.installreferrer.api.InstallReferrerClient;

import io.jalvato.deeplink.DeepLink;
import io.jalvato.internal.tasks.CompletableFuture;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.Tracker;
import io.jalvato.statistics.page.ApplicationStateManager;
import io.jalvato.statistics.page.LifecycleTracker;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.JalvatoServerStub;

/**
 * Runs each test against a fresh server stand-in and a fresh SDK: Robolectric keeps static fields
 * from one test to the next, so the SDK's singletons are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected static final String EVENTS = "/api/v3/apps/shop/events/mobile-app/";

    protected JalvatoServerStub server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new JalvatoServerStub();
        // Set before any test calls JalvaTo.init.
        System.setProperty("jalvato.host", server.url());
        app = RuntimeEnvironment.getApplication();
        clear(LifecycleTracker.class, "instance", null);
        clear(Class.forName("io.jalvato.statistics.page.Session"), "instance", null);
        clear(ApplicationStateManager.class, "instance", null);
        // Set back to true, since manualTrackingReportsTheLaunch turns automatic tracking off.
        clear(LifecycleTracker.class, "autoLifecycleTracking", true);
        // New futures, so none is left completed from an earlier test.
        LifecycleTracker.referrerReceiverFuture = new CompletableFuture<>();
        LifecycleTracker.installDataFuture = new CompletableFuture<>();
        DeepLink.deferredCallback = DeepLink.deeplinkCallback = DeepLink.trackingCallback = null;
        DeepLink.trackJalvatoLinkOnly = false;
        DeepLink.setFromPackage(null);
        JalvaTo.setLimitUserTracking(false);
        // With no details, the referrer stub answers FEATURE_NOT_SUPPORTED.
        InstallReferrerClient.setReferrerDetails(null);
    }

    @After
    public void stopServer() throws InterruptedException {
        Tracker tracker = JalvaTo.getTracker();
        // Deletes the last held event while delayEvent reports nonzero, so no event from this test
        // is sent during the next one.
        while (tracker != null && tracker.delayEvent() != 0) {
            tracker.deleteLastEvent();
        }
        flush();
        server.stop();
    }

    /**
     * Sets a static field by reflection; the null target works only for static fields.
     */
    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the SDK as on a run after the first. */
    protected void initInstalled() {
        JalvaTo.init(app, "shop");
        Config.getInstance().setInstalled();
    }

    /** Waits until the SDK's background thread has done what it was handed. */
    protected static void flush() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        JalvaToExecutor.run(latch::countDown);
        // The await result is not checked, so after 10 s flush returns whether or not the task
        // ran.
        latch.await(10, TimeUnit.SECONDS);
    }

    /** The body of the first request whose path ends so. */
    protected JSONObject received(String pathEnd) throws Exception {
        // Waits up to 8 s, and on failure shows every request seen.
        JalvatoServerStub.Request request = server.await(pathEnd, 8000);
        assertNotNull("no request to " + pathEnd + " in " + server.requests(), request);
        return new JSONObject(request.body);
    }

    /** Asserts that no request ends so (none at all for "") once held events have had their delay. */
    protected void assertNotSent(String pathEnd) throws InterruptedException {
        // Waits the SDK's event delay plus 500 ms, so any held event would have gone out by then.
        assertNull(server.await(pathEnd, Tracker.SDK_EVENT_DELAY + 500));
    }

    /** A user's tap on a tracking link, such as "deeplink=shop://item/8". */
    protected void click(String kind, String link) throws Exception {
        // The link is URL-encoded as one query value; opening and closing the stream makes the GET
        // request.
        new URL(server.url() + "/click?app=shop&" + kind + "=" + URLEncoder.encode(link, StandardCharsets.UTF_8))
                .openStream().close();
    }
}
