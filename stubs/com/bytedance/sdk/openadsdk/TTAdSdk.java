// Stand-in for the Pangle SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk): init, its state and the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class TTAdSdk {
    static final int ERROR_CODE_INIT_CONFIG = 4000;

    private static final String TAG = "TTAdSdk";
    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static volatile boolean initSuccess;

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Succeeds with a context and a config holding a non-empty app id; the result is posted to the main looper. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        String appId = config == null ? null : config.getAppId();
        boolean ok = context != null && appId != null && !appId.isEmpty();
        Log.i(TAG, "init: " + config);
        new Handler(Looper.getMainLooper()).post(() -> {
            initSuccess = ok;
            if (callback == null) {
                return;
            }
            if (ok) {
                callback.success();
            } else {
                callback.fail(ERROR_CODE_INIT_CONFIG, "app id is empty or context is null");
            }
        });
    }

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }
}
