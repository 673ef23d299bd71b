/*
 * Plain result of an ABRequest: the HTTP status and the response text, which is null when none was
 * read.
 */
package io.jalvato.internal.networking;

/**
 * A server's answer. status is 0 when the server could not be reached.
 */
public class ABResponse {
    public int status;
    public String body;

    public ABResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
