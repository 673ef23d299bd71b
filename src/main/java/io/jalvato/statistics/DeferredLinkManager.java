/*
 * Asks the server, once device info reaches FETCHED, whether this install came from a deferred
 * link, and acts on the answer. DeferredDeeplinkFetch goes through getTrackingLinkInfo, which
 * sends the POST built by makeEventRequestWithTime, and then reads the data object of a 200 reply.
 * A deeplink is stored in DeepLink, sets DEEPLINKINSTALL and isDeeplink, and launches an activity.
 * A trackingLink is stored and parsed for DeepLink.trackingCallback, and sets INSTALL, as does any
 * other reply.
 */
package io.jalvato.statistics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import io.jalvato.JalvaTo;
import io.jalvato.Constants;
import io.jalvato.deeplink.DeepLink;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.internal.ObserverListWithState;
import io.jalvato.internal.Param;
import io.jalvato.internal.log.Logger;
import io.jalvato.internal.networking.ABRequest;
import io.jalvato.internal.networking.ABResponse;
import io.jalvato.statistics.page.AppActiveState;
import io.jalvato.statistics.page.ApplicationStateManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeferredLinkManager{

    private Activity activity;
    private DeviceInfo deviceInfo;
    /**
     * Static, so it is shared by every instance; each constructor call resets it to false, and
     * only a received deeplink sets it to true.
     */
    public static Boolean isDeeplink = false;

    public DeferredLinkManager(Activity activity) {
        this.activity = activity;
        this.deviceInfo = DeviceInfo.getInstance();
        isDeeplink = false;
    }

    public void DeferredDeeplinkFetch(final ApplicationStateManager stateManager){
        getTrackingLinkInfo(new ABRequest.Callback(){
            @Override
            public void done(ABRequest request, ABResponse response) {
                try {
                    if (response.status == 200) {
                        JSONObject json = new JSONObject(response.body);
                        // org.json's getJSONObject throws JSONException when data is absent or not
                        // an object, so that case ends in the catch below, which only logs.
                        JSONObject attribution = json.getJSONObject("data");
                        if(attribution != null){
                            if( attribution.has("deeplink")){
                                String deeplink = attribution.getString("deeplink");
                                DeepLink.setDeeplinkUrl(deeplink);
                                // Records the package of the intent that started the activity;
                                // Intent.getPackage returns null when the intent names no package.
                                DeepLink.setFromPackage(activity.getIntent().getPackage());
                                // The state and flag are set before startActivity, so they stay
                                // set even if the launch fails for lack of a matching activity.
                                stateManager.setState(AppActiveState.DEEPLINKINSTALL);
                                isDeeplink=true;
                                Intent startIntent = DeepLink.createIntent(deeplink);
                                try{
                                    activity.startActivity(startIntent);
                                }catch(ActivityNotFoundException e){
                                    Logger.e("There is no Deeplink URL Path on Your Application. please setting the Path.",e);
                                }

                            } else if(attribution.has("trackingLink")){
                                Logger.i("DeferredReferrer callback is started after 9161");
                                String trackingLink = attribution.getString("trackingLink");
                                DeepLink.setDeeplinkUrl(trackingLink);
                                DeepLink.setFromPackage(activity.getIntent().getPackage());
                                if (DeepLink.trackingCallback != null) {
                                    // The callback receives both the raw link and its parsed query
                                    // pairs; with no callback registered, the link is still stored
                                    // in DeepLink.
                                    DeepLink.trackingCallback.TrackingLinkResponse(trackingLink, trackingLinkParser(trackingLink));
                                }
                                stateManager.setState(AppActiveState.INSTALL);
                            } else {
                                stateManager.setState(AppActiveState.INSTALL);
                            }
                        } else {
                            stateManager.setState(AppActiveState.INSTALL);
                        }
                    } else {
                        stateManager.setState(AppActiveState.INSTALL);
                    }
                } catch (JSONException e) {
                    Logger.e("Failed to parse JSON.", e);
                } catch (ActivityNotFoundException e) {
                    Logger.e("There is no Deeplink URL Path on Your Application. please setting the Path.",e);
                } catch (Exception e) {
                    Logger.w("exception : " + e);
                }
            }
        });
    }

    private void getTrackingLinkInfo(final ABRequest.Callback callback) {
        // The request is built and sent only from inside this callback, registered for the FETCHED
        // state, rather than at the time getTrackingLinkInfo is called.
        DeviceInfo.getInstance().once(DeviceInfo.State.FETCHED, new ObserverListWithState.Callback() {
            @Override
            public void call() {
                ABRequest request = makeEventRequestWithTime();
                request.callAsync(callback);
            }
        });
    }

    /**
     * Splits the text after the first question mark into key and value pairs. For a link ending in
     * ?a=1&b=&c, this gives a as 1, and b and c as empty strings; ?x=5 alone gives x as 5. With no
     * question mark, a query of only ampersands such as ?&&, or a single part with no equals sign,
     * an exception is thrown, logged, and the map filled so far is returned.
     */
    private HashMap trackingLinkParser(String url){
        HashMap<String,String> parsedDatas = new HashMap<String, String>();
        String[] keyValues;
        String[] keyValueParam;
        try{
            // 트랙킹링크 포맷 분석
            if(!url.contains("?")){
                throw new Exception("There is no \'?\' key Param after Url : "+ url);
            }
            url = url.substring(url.indexOf('?')+1);
            if(url.contains("&")){
                keyValues = url.split("&");
                if (keyValues.length > 0){
                    for(String keyValue : keyValues){
                        if(keyValue.isEmpty()) continue;
                        // The limit of 2 keeps any further equals signs inside the value, so c=1=2
                        // maps c to 1=2.
                        keyValueParam = keyValue.split("=",2);
                        // A pair without '=' gets an empty value.
                        parsedDatas.put(keyValueParam[0],keyValueParam.length > 1 ? keyValueParam[1] : "");
                    }
                }else {
                    throw new Exception("There ins no key,even There is \'&\' query : "+ url);
                }
            } else if(url.contains("=")){
                keyValueParam = url.split("=",2);
                parsedDatas.put(keyValueParam[0],keyValueParam[1]);
            } else {
                throw new Exception("There is no key, even There is \'?\' query : "+ url);
            }
        }catch(Exception e){
            Logger.e("DeferrerdLink is not matched with Format.",e);
        }
        return parsedDatas;
    }

    private ABRequest makeEventRequestWithTime() {
        Param device = deviceInfo.serialize();
        String path = Constants.getHost() + "/api/v3/apps/" + JalvaTo.appId + "/events/mobile-app" + "/deferred-deeplink";
        Param attributes = new Param()
                .put("eventTimestamp", System.currentTimeMillis())
                .put("sdkVersion", "M_A_v1.6.1")
                .put("app", getApplicationData())
                .put("device", device);
        Logger.d("WifiProvider state Change TO empty On makeRequest");
        ABRequest request = new ABRequest("POST", path);
        // A toJson failure is only logged, and the request is returned without a body being set
        // here.
        try{
            request.body = attributes.toJson();
        }catch(Exception e){
            Logger.w("Json Parser Exception on DeferredDeeplinkManager",e);
        }
        return request;
    }

    /**
     * Static and package-private; it reads the DeviceInfo singleton, not the instance field, so it
     * needs no manager instance.
     */
    static Param getApplicationData() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        return new Param()
                .put("version", deviceInfo.appVersion)
                .put("versionCode", deviceInfo.appVersionCode)
                .put("packageName", deviceInfo.packageName);
    }
}
