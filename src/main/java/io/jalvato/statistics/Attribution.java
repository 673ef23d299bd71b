/*
 * Fetches the install's attribution from the server and keeps the "data" object of the answer as
 * JSON text, both in memory and in Config, so load can restore it after a restart.
 */
package io.jalvato.statistics;

import android.content.Context;

import io.jalvato.Config;
import io.jalvato.Constants;
import io.jalvato.JalvaTo;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.internal.Param;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.networking.ABRequest;
import io.jalvato.internal.networking.ABResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the server attributes this install to, stored in Config as JSON under "Attribution".
 */
public class Attribution {
    private static final String KEY = "Attribution";

    private String data;

    public void load() {
        // Null when nothing has been stored yet.
        data = Config.getInstance().getString(KEY, null);
    }

    public void updateFromServer(Context context) {
        ABRequest request = new ABRequest("POST", Constants.getHost() + "/api/v3/apps/" + JalvaTo.appId + "/attribution");
        // The body carries the same app and device parts as event posts.
        request.body = new Param()
                .put("app", DeferredLinkManager.getApplicationData())
                .put("device", DeviceInfo.getInstance().serialize())
                .toJson();
        request.callAsync(new ABRequest.Callback() {
            @Override
            public void done(ABRequest request, ABResponse response) {
                // Any other status, including 0 for no connection, keeps the earlier data.
                if (response.status != 200) {
                    Logger.w("Attribution is not updated, status " + response.status);
                    return;
                }
                try {
                    // Runs on the request thread; an answer without a "data" object throws
                    // JSONException, and then nothing is stored.
                    data = new JSONObject(response.body).getJSONObject("data").toString();
                    Config.getInstance().putString(KEY, data);
                } catch (JSONException e) {
                    Logger.w("Attribution is not readable", e);
                }
            }
        });
    }
}
