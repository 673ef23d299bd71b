/*
 * Broadcasts the installed action, limited by setPackage to the app's own package so other apps do
 * not receive it.
 */
package io.jalvato.integration;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's own components about SDK events through in-app broadcasts.
 */
public class IntegrationManager {
    public static final String ACTION_INSTALLED = "io.jalvato.action.INSTALLED";

    public static void notifyInstalled(Context context) {
        context.sendBroadcast(new Intent(ACTION_INSTALLED).setPackage(context.getPackageName()));
    }
}
