// Stand-in for the Bigo Ads SDK interaction listener (sg.bigo.ads.api.AdInteractionListener) of a shown ad.
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdError(AdError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
