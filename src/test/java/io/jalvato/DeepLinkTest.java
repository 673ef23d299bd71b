/*
 * Tests how deep links, deferred links and tracking links reach the server and the DeepLink
 * callbacks. Each test opens the app through Robolectric activities, often with a VIEW intent
 * carrying the link. It then waits for a request to the expected category's events path and reads
 * its eventData. launchHeld leaves a later-run launch event held, so that a deep-link event sent
 * next can take its place.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentCallbacks2;
import android.net.Uri;

import io.jalvato.deeplink.DeepLink;
import io.jalvato.statistics.events.FirebaseDeeplinkEvent;
import io.jalvato.statistics.events.InAppTouchPointDeeplinkEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DeepLinkTest extends SdkTestCase {

    /**
     * Keeps the last url and params a callback got. The fields are volatile because the test
     * thread reads what a callback may write on another thread.
     */
    private static class Recorder implements DeepLink.Callback {
        volatile String url;
        volatile HashMap params;

        @Override
        public void TrackingLinkResponse(String url, HashMap params) {
            this.url = url;
            this.params = params;
        }
    }

    /**
     * Opens an activity as the target of a VIEW intent for the link and takes it through create,
     * start and resume.
     */
    private static ActivityController<Activity> openedBy(String link) {
        return Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
    }

    /**
     * Fails unless a request of that category arrives, and returns the deeplink string from its
     * eventData.
     */
    private String deeplinkOf(String category) throws Exception {
        return received(EVENTS + category).getJSONObject("eventData").getString("deeplink");
    }

    /** Starts a later run whose launch event is held: 9165. */
    private void launchHeld() throws InterruptedException {
        initInstalled();
        // A background one minute ago lies within the lifecycle time, so the launch comes as 9165
        // rather than 9160.
        Config.getInstance().setBackgroundTimestamp(System.currentTimeMillis() - 60000);
        Robolectric.buildActivity(Activity.class).setup();
        flush();
    }

    @Test
    public void firstRunOpenedByDeepLinkIsDeepLinkInstall() throws Exception {
        Recorder deferred = new Recorder();
        DeepLink.deferredCallback = deferred;
        JalvaTo.init(app, "shop");
        openedBy("shop://item/7?promo=x&&k=a=b&v");

        assertEquals("shop://item/7?promo=x&&k=a=b&v", deeplinkOf("9163"));
        assertEquals("shop://item/7?promo=x&&k=a=b&v", deferred.url);
        // The query parses like this: the empty part between && is skipped, k=a=b splits at its
        // first = into k and a=b, and the bare key v maps to an empty string.
        assertEquals(Map.of("promo", "x", "k", "a=b", "v", ""), deferred.params);
    }

    @Test
    public void deferredDeepLinkIsOpenedOnFirstRun() throws Exception {
        // The tap happens before init, so the first run finds the link and opens it itself.
        click("deeplink", "shop://item/8");
        JalvaTo.init(app, "shop");
        Robolectric.buildActivity(Activity.class).setup();

        assertEquals("shop://item/8", deeplinkOf("9163"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("shop://item/8", started.getDataString());
    }

    @Test
    public void trackingLinkGoesToCallbackAndAttribution() throws Exception {
        Recorder tracking = new Recorder();
        DeepLink.trackingCallback = tracking;
        click("trackingLink", "https://host/t?ch=mail&&c=a=b&v");
        JalvaTo.init(app, "shop");
        Robolectric.buildActivity(Activity.class).setup();

        received(EVENTS + "9161");
        assertEquals("https://host/t?ch=mail&&c=a=b&v", tracking.url);
        assertEquals(Map.of("ch", "mail", "c", "a=b", "v", ""), tracking.params);
        // Attribution is stored some time after the install event, so this polls for up to 200 ×
        // 20 ms, about 4 s.
        for (int i = 0; i < 200 && Config.getInstance().getString("Attribution", null) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("https://host/t?ch=mail&&c=a=b&v",
                new JSONObject(Config.getInstance().getString("Attribution", null)).getString("trackingLink"));
    }

    @Test
    public void malformedTrackingLinkGivesEmptyParams() throws Exception {
        Recorder tracking = new Recorder();
        DeepLink.trackingCallback = tracking;
        click("trackingLink", "https://host/t?x");
        JalvaTo.init(app, "shop");
        Robolectric.buildActivity(Activity.class).setup();

        received(EVENTS + "9161");
        // A query of one bare key gives an empty map, although the bare v in the earlier test,
        // among other pairs, gave an empty string.
        assertEquals(Map.of(), tracking.params);
    }

    @Test
    public void laterRunOpenedByDeepLinkIsReportedOnce() throws Exception {
        Recorder deeplink = new Recorder();
        DeepLink.deeplinkCallback = deeplink;
        initInstalled();
        Config.getInstance().setBackgroundTimestamp(System.currentTimeMillis() - 60000);
        ActivityController<Activity> controller = openedBy("shop://item/9?a=1&b=2");

        assertEquals("shop://item/9?a=1&b=2", deeplinkOf("9168"));
        assertEquals(Map.of("a", "1", "b", "2"), deeplink.params);
        // Backgrounding and returning within the lifecycle time resumes the same activity, whose
        // intent still holds the link.
        controller.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        flush();
        controller.start().resume();
        received(EVENTS + "9167");
        // Only one 9168 in all: the return (9167) does not report the link again.
        assertEquals(1, server.requests().stream().filter(request -> request.path.endsWith("9168")).count());
    }

    @Test
    public void deepLinkAfterLifecycleTimeStartsSession() throws Exception {
        initInstalled();
        openedBy("shop://item/9");

        // With no background timestamp set, the link is reported under 9162 instead of 9168.
        assertEquals("shop://item/9", deeplinkOf("9162"));
    }

    @Test
    public void ownPackageLinkWhileShutdownPendingIsNotReported() throws Exception {
        initInstalled();
        // This destroy leaves a shutdown pending, and the next activity comes before that shutdown
        // is sent.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        flush();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("shop://item/3")).setPackage(app.getPackageName());
        Robolectric.buildActivity(Activity.class, intent).setup();

        assertNotSent(EVENTS + "9169");
        // That one request is all that went out: no shutdown, and no event for a link aimed at the
        // app's own package.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void firebaseDeepLinkTakesThePlaceOfTheHeldLaunch() throws Exception {
        launchHeld();
        JalvaTo.getTracker().sendEvent(new FirebaseDeeplinkEvent("shop://item/5"));

        assertEquals("shop://item/5", deeplinkOf("9168"));
        // The held launch is never sent, because the deep-link event goes out in its place.
        assertNotSent(EVENTS + "9165");
    }

    @Test
    public void inAppTouchPointCancelsTheHeldLaunch() throws Exception {
        launchHeld();
        JalvaTo.getTracker().sendEvent(new InAppTouchPointDeeplinkEvent("shop://item/6"));

        assertEquals("shop://item/6", deeplinkOf("9168"));
        assertNotSent(EVENTS + "9165");
    }

    @Test
    public void limitsStopDeepLinkEvents() throws Exception {
        initInstalled();
        JalvaTo.setLimitUserTracking(true);
        // With user tracking limited, both deep-link events are dropped.
        JalvaTo.getTracker().sendEvent(new FirebaseDeeplinkEvent(server.url() + "/l"));
        JalvaTo.getTracker().sendEvent(new InAppTouchPointDeeplinkEvent(server.url() + "/l"));
        JalvaTo.setLimitUserTracking(false);
        DeepLink.trackJalvatoLinkOnly = true;
        // With trackJalvatoLinkOnly set, a link that is not on the server host is dropped, and the
        // link on that host goes out as 9162.
        JalvaTo.getTracker().sendEvent(new FirebaseDeeplinkEvent("shop://item/5"));
        JalvaTo.getTracker().sendEvent(new FirebaseDeeplinkEvent(server.url() + "/jalvato"));

        assertEquals(server.url() + "/jalvato", deeplinkOf("9162"));
        flush();
        // Four events were sent, and exactly one request means the other three were dropped.
        assertEquals(1, server.requests().size());
    }
}
