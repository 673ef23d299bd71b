/*
 * Connects once to the Play install referrer service and, on success, saves the referrer string
 * and its click and install-begin times, in seconds, into Config. Either callback then completes
 * LifecycleTracker's two futures, with the referrer or with null when it could not be read. This
 * releases the code waiting on them whatever Play answered.
 */
package io.jalvato.deviceinfo;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import io.jalvato.Config;
import io.jalvato.internal.log.Logger;
import io.jalvato.statistics.page.LifecycleTracker;

/**
 * Asks Google Play for the install referrer and stores it in Config. The install event waits on
 * LifecycleTracker's futures, which are completed whether or not Play answered.
 */
public class InstallReferrerProvider {

    public void setInstalledReferrer(Context context) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Stays null unless the service answered OK and the details could be read.
                String referrer = null;
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        referrer = details.getInstallReferrer();
                        // Config must already be initialized, which JalvaTo.init does.
                        Config config = Config.getInstance();
                        config.putString("InstallReferrer", referrer);
                        config.putLong("ReferrerClickTimestampSeconds", details.getReferrerClickTimestampSeconds());
                        config.putLong("InstallBeginTimestampSeconds", details.getInstallBeginTimestampSeconds());
                    } catch (RemoteException e) {
                        Logger.w("Install referrer could not be read", e);
                    }
                } else {
                    Logger.i("Install referrer is not available: " + responseCode);
                }
                // The connection is closed before the waiting code is released.
                client.endConnection();
                completeFutures(referrer);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A lost connection releases the waiting code with null too.
                completeFutures(null);
            }
        });
    }

    /**
     * Both futures get the same value.
     */
    private static void completeFutures(String referrer) {
        LifecycleTracker.referrerReceiverFuture.complete(referrer);
        LifecycleTracker.installDataFuture.complete(referrer);
    }
}
