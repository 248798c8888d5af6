// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAd (a loaded ad).
package com.applovin.mediation;

/**
 * Carries only a few of the real MaxAd's getters.
 */
public interface MaxAd {
    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    String getAdUnitId();

    MaxAdFormat getFormat();
}
