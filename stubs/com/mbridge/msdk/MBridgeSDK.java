// Stand-in for the Mintegral SDK object (com.mbridge.msdk.MBridgeSDK) returned by MBridgeSDKFactory: config map and init.
package com.mbridge.msdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_APP_ID = "app_id";

    public Map<String, String> getMBConfigurationMap(String appKey, String appId) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_KEY, appKey);
        map.put(KEY_APP_ID, appId);
        return map;
    }

    /** Succeeds when the map (from getMBConfigurationMap) holds a non-empty app id and key and an Application is given. */
    public void init(Map<String, String> configuration, Application application, SDKInitStatusListener listener) {
        String appKey = configuration == null ? null : configuration.get(KEY_APP_KEY);
        String appId = configuration == null ? null : configuration.get(KEY_APP_ID);
        final String failure;
        if (application == null) {
            failure = "application is null";
        } else if (appKey == null || appKey.isEmpty() || appId == null || appId.isEmpty()) {
            failure = "app id or app key is empty";
        } else {
            failure = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (failure == null) {
                listener.onInitSuccess();
            } else {
                listener.onInitFail(failure);
            }
        });
    }
}
