/*
 * Tests the first run: the deferred-deeplink query, the install event with its referrer fields,
 * the attribution call, held events sent as one batch, and the installed broadcast.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;

import io.jalvato.integration.IntegrationManager;
import io.jalvato.statistics.events.GoalEvent;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallTest extends SdkTestCase {

    @Test
    public void firstRunSendsInstallThenHeldEventsAsOneBatch() throws Exception {
        final AtomicInteger broadcasts = new AtomicInteger();
        // Counts the SDK's ACTION_INSTALLED broadcasts; the test expects exactly one.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter(IntegrationManager.ACTION_INSTALLED), Context.RECEIVER_NOT_EXPORTED);
        // init without setInstalled, so this run counts as the first.
        JalvaTo.init(app, "shop");
        Robolectric.buildActivity(Activity.class).setup();
        // Sent before the install finishes, so it is held and later goes out in the batch.
        JalvaTo.getTracker().sendEvent(new GoalEvent("early"));

        JSONObject deferred = received(EVENTS + "deferred-deeplink");
        assertEquals(app.getPackageName(), deferred.getJSONObject("app").getString("packageName"));
        assertEquals("Android", deferred.getJSONObject("device").getString("os"));
        JSONObject install = received(EVENTS + "9161").getJSONObject("eventData");
        assertEquals(Config.getInstance().getInstallTime(), install.getLong("systemInstallTimestamp"));
        // No referrer details were handed, so the field is the string null.
        assertEquals("null", install.getString("googleReferrer"));
        assertFalse(Config.getInstance().isFirstTime());
        received("/api/v3/apps/shop/attribution");
        JSONArray batch = received(EVENTS + "batch").getJSONObject("eventData").getJSONArray("events");
        assertEquals(1, batch.length());
        assertEquals("early", batch.getJSONObject(0).getJSONObject("eventData").getJSONObject("goal").getString("category"));
        // A 0 ms wait only checks the requests that have arrived so far.
        assertNull(server.await(EVENTS + "9360", 0));
        // Runs what is queued on the main looper, where Robolectric delivers the broadcast, before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.get());
    }

    @Test
    public void installCarriesThePlayReferrer() throws Exception {
        InstallReferrerClient.setReferrerDetails(new ReferrerDetails("utm_source=news", 1700000000L, 1700000100L));
        JalvaTo.init(app, "shop");
        Robolectric.buildActivity(Activity.class).setup();

        JSONObject install = received(EVENTS + "9161").getJSONObject("eventData");
        assertEquals("utm_source=news", install.getString("googleReferrer"));
        // The seconds are turned into milliseconds: 1700000000 × 1000 gives 1700000000000.
        assertEquals(1700000000000L, install.getLong("systemInstallClickTimestamp"));
        assertEquals(1700000100000L, install.getLong("systemInstallStartTimestamp"));
    }

    @Test
    public void failedDeferredDeeplinkQueryStillSendsInstall() throws Exception {
        // The install does not depend on a successful deferred-deeplink answer.
        server.fail("/deferred-deeplink");
        JalvaTo.init(app, "shop");
        Robolectric.buildActivity(Activity.class).setup();

        received(EVENTS + "9161");
    }
}
