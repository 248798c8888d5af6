// Stand-in for the Bigo Ads SDK rewarded video ad loader (sg.bigo.ads.api.RewardVideoAdLoader): fills when the request has a slot id.
package sg.bigo.ads.api;

public class RewardVideoAdLoader extends SlotAdLoader<RewardVideoAd> {
    private RewardVideoAdLoader(Builder builder) {
        super(builder.listener);
    }

    public void loadAd(RewardVideoAdRequest request) {
        String slotId = request == null ? null : request.getSlotId();
        load(slotId, () -> new RewardVideoAd(slotId));
    }

    public static final class Builder {
        private AdLoadListener<RewardVideoAd> listener;

        public Builder withAdLoadListener(AdLoadListener<RewardVideoAd> listener) {
            this.listener = listener;
            return this;
        }

        public RewardVideoAdLoader build() {
            return new RewardVideoAdLoader(this);
        }
    }
}
