/*
 * Keeps the link and source package the app was opened with, plus the callbacks the app registers
 * for links, all in static fields shared by every caller.
 */
package io.jalvato.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.jalvato.Constants;

import java.util.HashMap;

/**
 * The deep link that opened the app, and the app's callbacks for deep and tracking links.
 */
public class DeepLink {
    private static final String OPENED_EXTRA = "jalvato_deeplink";

    public interface Callback {
        void TrackingLinkResponse(String url, HashMap params);
    }

    /** Called with the deep link of a first run. */
    public static Callback deferredCallback;
    /** Called with the deep link of a later run. */
    public static Callback deeplinkCallback;
    /** Called with the tracking link that the server gave for this install. */
    public static Callback trackingCallback;

    /** When true, only links on the server's host are reported. */
    public static boolean trackJalvatoLinkOnly = false;

    private static String deeplinkUrl;
    private static String fromPackage;

    /**
     * True when the activity's intent carries a VIEW link that has not been handled yet.
     */
    public static boolean hadOpened(Activity activity) {
        // An intent with the extra set to true counts as already handled, so the same link is not
        // reported twice.
        Intent intent = activity.getIntent();
        return intent != null
                && Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getData() != null
                && !intent.getBooleanExtra(OPENED_EXTRA, false);
    }

    public static Intent createIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static boolean isFromJalvato(String url) {
        String host = Uri.parse(Constants.getHost()).getHost();
        return url != null && host != null && host.equals(Uri.parse(url).getHost());
    }

    public static void setDeeplinkUrl(String url) {
        deeplinkUrl = url;
    }

    public static String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public static void setFromPackage(String packageName) {
        fromPackage = packageName;
    }

    public static String getFromPackage() {
        return fromPackage;
    }
}
