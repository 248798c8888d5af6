// Stand-in for AppLovin MAX's com.applovin.mediation.nativeAds.MaxNativeAdView: the binder's layout inflated into a frame, filled with the loaded ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    /** Puts the ad's texts into the bound views; a tap on the call to action is the ad's click. */
    void render(MaxAd ad, View.OnClickListener onClick) {
        // These texts come from the unit id, network name, placement and a fixed Open in this
        // stub, not from the ad's own assets as in MAX.
        setText(binder.titleTextViewId, "Ad " + ad.getAdUnitId());
        setText(binder.advertiserTextViewId, ad.getNetworkName());
        setText(binder.bodyTextViewId, ad.getNetworkPlacement());
        setText(binder.callToActionButtonId, "Open");
        View cta = binder.callToActionButtonId != 0 ? findViewById(binder.callToActionButtonId) : null;
        if (cta != null) cta.setOnClickListener(onClick);
    }

    private void setText(int id, String text) {
        View v = id != 0 ? findViewById(id) : null;
        if (v instanceof TextView) ((TextView) v).setText(text);
    }
}
