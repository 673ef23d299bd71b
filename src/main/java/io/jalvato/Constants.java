/*
 * Supplies the server base URL, read again from the system property on each call.
 */
package io.jalvato;

public class Constants {
    /**
     * The server's base URL. The system property jalvato.host points it at another server.
     */
    public static String getHost() {
        return System.getProperty("jalvato.host", "https://api.sdk.example");
    }
}
