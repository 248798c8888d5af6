// Stand-in for the Bigo Ads SDK splash ad loader (sg.bigo.ads.api.SplashAdLoader): fills when the request has a slot id.
package sg.bigo.ads.api;

public class SplashAdLoader extends SlotAdLoader<SplashAd> {
    private SplashAdLoader(Builder builder) {
        super(builder.listener);
    }

    public void loadAd(SplashAdRequest request) {
        String slotId = request == null ? null : request.getSlotId();
        load(slotId, () -> new SplashAd(slotId, request.getAppLogo(), request.getAppName()));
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
