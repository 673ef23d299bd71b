/*
 * Makes one HTTP call, with an optional JSON body, on a new thread and hands the status and text
 * to a callback. Failures never throw to the caller; they come back as status 0.
 */
package io.jalvato.internal.networking;

import io.jalvato.internal.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A JSON request to the server, made off the caller's thread.
 */
public class ABRequest {
    /**
     * 10000 ms, that is 10 seconds, for connecting and again for reading.
     */
    private static final int TIMEOUT = 10000;

    private final String method;
    private final String url;
    /**
     * Set before callAsync; it is read on the request thread.
     */
    public String body;

    public interface Callback {
        void done(ABRequest request, ABResponse response);
    }

    public ABRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void callAsync(final Callback callback) {
        // Each request gets a new thread, so requests run in parallel and the callback runs on
        // that thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ABResponse response = call();
                try {
                    callback.done(ABRequest.this, response);
                } catch (RuntimeException e) {
                    Logger.e("Error occurred in the callback of " + url, e);
                }
            }
        }, "jalvato-request").start();
    }

    private ABResponse call() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (body != null) {
                // Output is enabled only when there is a body to write.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Status 400 and above read the error stream, which may be null and then gives a null
            // body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ABResponse(status, in == null ? null : read(in));
        } catch (IOException e) {
            Logger.w("Request failed: " + method + " " + url, e);
            // No status was received, so 0 marks an unreachable server or a failed read.
            return new ABResponse(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // All bytes are collected first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads stays whole.
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
