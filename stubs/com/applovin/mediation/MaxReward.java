// Stand-in for AppLovin MAX's com.applovin.mediation.MaxReward (what a rewarded ad grants).
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();

    String getLabel();
}
