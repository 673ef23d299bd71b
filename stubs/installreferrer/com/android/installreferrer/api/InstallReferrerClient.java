/*
 * Stand-in for Google Play's install referrer client (com.android.installreferrer), which Maven
 * Central does not serve. It holds only the members that InstallReferrerProvider calls. Play is
 * not asked: it answers FEATURE_NOT_SUPPORTED unless referrer details were handed to it through
 * setReferrerDetails (by the example or a test).
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static ReferrerDetails handedDetails;

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /** Makes the clients answer OK with these details; null makes them answer not supported. */
    public static void setReferrerDetails(ReferrerDetails details) {
        handedDetails = details;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Answers at once, inside this call; the Play library answers only once its service connects.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(handedDetails != null
                ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return handedDetails;
    }

    /**
     * Does nothing here; the Play library unbinds its service.
     */
    public void endConnection() {
    }
}
