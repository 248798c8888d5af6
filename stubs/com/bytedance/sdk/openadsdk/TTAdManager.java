// Stand-in for the Pangle SDK ad manager (com.bytedance.sdk.openadsdk.TTAdManager): SDK version and ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private static final String SDK_VERSION = "6.1.0.5";

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * Fixed in this stub; Pangle reports the version of the SDK in use.
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
