// Stand-in for the Bigo Ads SDK rewarded video ad (sg.bigo.ads.api.RewardVideoAd): shown once, rewarded, then expired.
package sg.bigo.ads.api;

public class RewardVideoAd extends ShowOnceAd<RewardAdInteractionListener> {
    RewardVideoAd(String slotId) {
        super(slotId);
    }

    @Override
    void played(RewardAdInteractionListener listener) {
        listener.onAdRewarded();
    }
}
