/*
 * Collects the app's package and version and the device's OS version and model, then moves the
 * state to FETCHED. Observers registered through ObserverListWithState therefore run only once the
 * fields are filled. serialize returns only the device part for request bodies; the app fields are
 * not included there.
 */
package io.jalvato.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import io.jalvato.internal.ObserverListWithState;
import io.jalvato.internal.Param;
import io.jalvato.internal.log.Logger;

/**
 * The app's and the device's details that requests carry. The state is FETCHED once they are read.
 */
public class DeviceInfo extends ObserverListWithState<DeviceInfo.State> {
    public enum State { NONE, FETCHED }

    private static DeviceInfo instance;

    public String appVersion;
    public int appVersionCode;
    public String packageName;
    private String osVersion;
    private String model;

    private DeviceInfo() {
        previousState = State.NONE;
        currentState = State.NONE;
    }

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public void fetch(Context context) {
        // Set before the lookup, so the package name is present even when the package info fails;
        // in that case appVersion stays null and appVersionCode stays 0.
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = info.versionName;
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("Package info is not available", e);
        }
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        // Set last, so callbacks see every field; a second fetch fires the FETCHED observers
        // again.
        setState(State.FETCHED);
    }

    public Param serialize() {
        return new Param()
                .put("os", "Android")
                .maybePut("osVersion", osVersion)
                .maybePut("model", model);
    }
}
