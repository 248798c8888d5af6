// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdk: one instance per SDK key; a start succeeds with a non-empty key.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    public static final String VERSION = "13.0.1";

    private static final String TAG = "AppLovinSdk";
    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();
    private static AppLovinSdk current;

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private volatile boolean initialized;
    private String mediationProvider;
    private String userIdentifier;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey == null ? "" : sdkKey;
        this.settings = settings;
    }

    /**
     * The context is ignored in this stub, while AppLovin's getInstance uses it to set up the SDK.
     */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        String key = sdkKey == null ? "" : sdkKey;
        AppLovinSdk sdk = INSTANCES.get(key);
        if (sdk == null) {
            sdk = new AppLovinSdk(key, settings);
            INSTANCES.put(key, sdk);
        }
        current = sdk;
        return sdk;
    }

    /** Starts the instance made last; the listener hears of it on the main thread, only when its key is set. */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk;
        synchronized (AppLovinSdk.class) {
            // AppLovin's static initializeSdk starts the default instance, keyed from the app
            // manifest; this stub starts whichever instance getInstance returned last.
            sdk = current;
        }
        if (sdk == null || sdk.sdkKey.isEmpty()) {
            Log.w(TAG, "initializeSdk: no SDK key, the SDK is not started");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.initialized = true;
                if (sdk.settings != null && sdk.settings.isVerboseLogging()) {
                    Log.d(TAG, "SDK started for key " + sdk.sdkKey);
                }
                listener.onSdkInitialized(new AppLovinSdkConfiguration() {
                    @Override
                    public String toString() {
                        return "AppLovinSdkConfiguration{sdkKey=" + sdk.sdkKey + ", version=" + VERSION + "}";
                    }
                });
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
