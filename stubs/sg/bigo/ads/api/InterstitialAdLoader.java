// Stand-in for the Bigo Ads SDK interstitial ad loader (sg.bigo.ads.api.InterstitialAdLoader): fills when the request has a slot id.
package sg.bigo.ads.api;

public class InterstitialAdLoader extends SlotAdLoader<InterstitialAd> {
    private InterstitialAdLoader(Builder builder) {
        super(builder.listener);
    }

    public void loadAd(InterstitialAdRequest request) {
        String slotId = request == null ? null : request.getSlotId();
        load(slotId, () -> new InterstitialAd(slotId));
    }

    public static final class Builder {
        private AdLoadListener<InterstitialAd> listener;

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoader build() {
            return new InterstitialAdLoader(this);
        }
    }
}
