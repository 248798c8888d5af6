// Stand-in for the Bigo Ads SDK splash ad (sg.bigo.ads.api.SplashAd): shown once into the app's container.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SplashAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String slotId;
    private final int appLogo;
    private final String appName;
    private SplashAdInteractionListener listener;
    private ImageView adView;
    private boolean shown;
    private boolean destroyed;

    SplashAd(String slotId, int appLogo, String appName) {
        this.slotId = slotId;
        this.appLogo = appLogo;
        this.appName = appName;
    }

    public boolean isExpired() {
        return destroyed || shown;
    }

    public void setAdInteractionListener(SplashAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Puts the splash (the app's logo and name) into the container: opened, impression, then finished. */
    public void showInAdContainer(ViewGroup container) {
        mainHandler.post(() -> {
            SplashAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            if (isExpired() || container == null) {
                l.onAdError(new AdError(AdError.ERROR_CODE_AD_EXPIRED, "splash " + slotId + " is expired or has no container"));
                return;
            }
            shown = true;
            // Only the app's logo and name are shown here, where the real SDK shows the ad itself.
            adView = new ImageView(container.getContext());
            if (appLogo != 0) {
                adView.setImageResource(appLogo);
            }
            adView.setContentDescription(appName);
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Finished follows at once; the real splash finishes after its countdown or reports a
            // skip.
            l.onAdOpened();
            l.onAdImpression();
            l.onAdFinished();
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }

    @Override
    public String toString() {
        return "SplashAd{slotId=" + slotId + "}";
    }
}
