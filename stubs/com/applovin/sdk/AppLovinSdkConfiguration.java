// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkConfiguration (what an SDK start reports).
package com.applovin.sdk;

/**
 * Declares nothing in this stub, unlike AppLovin's, which reports values such as the country code.
 */
public interface AppLovinSdkConfiguration {
}
