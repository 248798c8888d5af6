// Stand-in for the Bigo Ads SDK entry point (sg.bigo.ads.BigoAdSdk): version, initialisation state and initialize().
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import sg.bigo.ads.api.AdConfig;

public final class BigoAdSdk {
    private static final String TAG = "BigoAdSdk";
    /**
     * A fixed value here; the real call reports the installed SDK's version.
     */
    private static final String SDK_VERSION = "4.9.1";
    private static volatile boolean initialized;

    private BigoAdSdk() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Initialises with the app id of the config; the listener hears of success only (the SDK has no failure event). */
    public static void initialize(Context context, AdConfig config, InitListener listener) {
        String appId = config == null ? null : config.getAppId();
        if (context == null || appId == null || appId.isEmpty()) {
            Log.w(TAG, "initialize: missing context or app id, SDK stays uninitialised");
            return;
        }
        Log.i(TAG, "initialize: " + config);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitialized();
            }
        });
    }

    public interface InitListener {
        void onInitialized();
    }
}
