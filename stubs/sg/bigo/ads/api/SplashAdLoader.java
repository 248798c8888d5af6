// Stand-in for the Bigo Ads SDK splash ad loader (sg.bigo.ads.api.SplashAdLoader): fills when the request has a slot id.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

public class SplashAdLoader {
    private final AdLoadListener<SplashAd> listener;

    private SplashAdLoader(Builder builder) {
        this.listener = builder.listener;
    }

    public void loadAd(SplashAdRequest request) {
        String slotId = request == null ? null : request.getSlotId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId == null || slotId.isEmpty()) {
                listener.onError(new AdError(AdError.ERROR_CODE_INVALID_REQUEST, "slot id is empty"));
            } else {
                listener.onAdLoaded(new SplashAd(slotId, request.getAppLogo(), request.getAppName()));
            }
        });
    }

    public static final class Builder {
        private AdLoadListener<SplashAd> listener;

        public Builder withAdLoadListener(AdLoadListener<SplashAd> listener) {
            this.listener = listener;
            return this;
        }

        public SplashAdLoader build() {
            return new SplashAdLoader(this);
        }
    }
}
