/*
 * Bridges an interstitial ad's listener events to an AdCallback. getAdListener() exposes a
 * listener that forwards each click, open, close, load and load failure to the callback given at
 * construction. An optional AdLoadedListener is also told about successful loads.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAdWrapper {

  private InterstitialAd interstitialAd;
  private AdLoadedListener listener;
  private AdCallback callback;
  /**
   * The callback is used without a null check, so a wrapper built with a null callback throws on
   * the first event it receives.
   */
  private AdListener adListener = new AdListener() {
    @Override
    public void onAdClicked() {
      callback.onAdClicked();
    }

    @Override
    public void onAdClosed() {
      callback.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
      // The failure is reduced to its numeric code and its string form, so the callback does not
      // depend on LoadAdError.
      callback.onAdFailedToLoad(adError.getCode(), adError.toString());
    }

    @Override
    public void onAdLoaded() {
      callback.onAdLoaded();
      // The listener is optional and is read at event time, so one set after loading started is
      // still notified. The callback is always told first.
      if (listener != null) {
        listener.onAdLoaded();
      }
    }

    @Override
    public void onAdOpened() {
      callback.onAdOpened();
    }
  };

  public InterstitialAdWrapper(InterstitialAd interstitialAd, AdCallback callback) {
    this.interstitialAd = interstitialAd;
    this.callback = callback;
  }

  /** Returns the listener that forwards ad events to the callback. */
  public AdListener getAdListener() {
    return adListener;
  }

  /** Sets the listener that is also told when the ad has loaded. */
  public void setListener(AdLoadedListener listener) {
    this.listener = listener;
  }
}
