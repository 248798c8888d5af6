// Stand-in for the Bigo Ads SDK interstitial ad (sg.bigo.ads.api.InterstitialAd): shown once, then expired.
package sg.bigo.ads.api;

public class InterstitialAd extends ShowOnceAd<AdInteractionListener> {
    InterstitialAd(String slotId) {
        super(slotId);
    }
}
