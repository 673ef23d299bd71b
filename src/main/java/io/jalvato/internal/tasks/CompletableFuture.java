/*
 * One-shot hand-over between threads, built on a latch of one. await returns null both on timeout
 * and when null was completed, so callers cannot tell the two apart. An interrupt restores the
 * flag and returns the current value.
 */
package io.jalvato.internal.tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A value that another thread hands over later.
 */
public class CompletableFuture<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    public void complete(T value) {
        this.value = value;
        latch.countDown();
    }

    /**
     * The value, once completed; null if it was not completed within ms.
     */
    public T await(long ms) {
        try {
            latch.await(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return value;
    }
}
