// Stand-in for the Bigo Ads SDK rewarded video ad request (sg.bigo.ads.api.RewardVideoAdRequest) and its Builder.
package sg.bigo.ads.api;

public class RewardVideoAdRequest {
    private final String slotId;

    private RewardVideoAdRequest(Builder builder) {
        this.slotId = builder.slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public static final class Builder {
        private String slotId;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public RewardVideoAdRequest build() {
            return new RewardVideoAdRequest(this);
        }
    }
}
