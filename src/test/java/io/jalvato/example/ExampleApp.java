/*
 * Calls JalvaTo.init with example-shop as soon as the application is created.
 */
package io.jalvato.example;

import android.app.Application;

import io.jalvato.JalvaTo;

/**
 * An app that starts the SDK, as every app does, from Application.onCreate.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        JalvaTo.init(this, "example-shop");
    }
}
