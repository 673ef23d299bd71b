/*
 * Funnels SDK work onto one shared thread, so tasks never overlap. A task's RuntimeException is
 * logged rather than thrown, and the tasks after it still run.
 */
package io.jalvato.internal.tasks;

import io.jalvato.internal.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work on one background thread, in the order it was handed in.
 */
public class JalvaToExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void run(final Runnable runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Logger.e("Error occurred in a background task", e);
                }
            }
        });
    }
}
