/*
 * Keeps the SDK's persistent values in the private "jalvato" preferences file: the installed flag,
 * the session ID, the last background time, and any keys other classes store through the generic
 * getters and setters. init must run before getInstance is used, because the instance is only
 * created there. Writes go through apply, so they are queued and do not block the caller.
 */
package io.jalvato;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import io.jalvato.internal.log.Logger;

import java.util.UUID;

/**
 * The SDK's stored settings, kept in SharedPreferences.
 */
public class Config {
    private static final String INSTALLED = "Installed";
    private static final String SESSION_ID = "SessionID";
    private static final String BACKGROUND_TIMESTAMP = "BackgroundTimestamp";

    /**
     * Null until init runs; a second init replaces it with a new instance over the same file.
     */
    private static Config instance;

    private final Context context;
    private final SharedPreferences preferences;

    private Config(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("jalvato", Context.MODE_PRIVATE);
    }

    static void init(Context context) {
        instance = new Config(context);
    }

    public static Config getInstance() {
        return instance;
    }

    /**
     * True until setInstalled has stored the flag, which then survives restarts.
     */
    public boolean isFirstTime() {
        return !preferences.getBoolean(INSTALLED, false);
    }

    public void setInstalled() {
        preferences.edit().putBoolean(INSTALLED, true).apply();
    }

    /**
     * Read from the package manager on each call; 0 when the app's own package info cannot be
     * found.
     */
    public long getInstallTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("Install time is not available", e);
            return 0;
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Replaces the stored ID with a new random UUID on every call.
     */
    public void setSessionID() {
        putString(SESSION_ID, UUID.randomUUID().toString());
    }

    public String getSessionID() {
        return getString(SESSION_ID, null);
    }

    /**
     * 0 when no background time has been stored yet.
     */
    public long getBackgroundTimestamp() {
        return getLong(BACKGROUND_TIMESTAMP, 0);
    }

    public void setBackgroundTimestamp(long timestamp) {
        putLong(BACKGROUND_TIMESTAMP, timestamp);
    }
}
