/*
 * Gives each ad-format loader interface default methods that forward along a fixed chain of
 * network-specific names. Each chain ends in a default that reports the format as unavailable to
 * the callback. An adapter serves a format by overriding a link: overriding the last link covers
 * every name above it, while overriding a middle link leaves direct calls to the names below it
 * failing. Load failures go to onLoadFailed, and show failures go to onShowFailed, which
 * AdEventCallback forwards to onFailedToShow.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup

/*
 * The formats an adapter serves. AdController loads with `fetch` and shows with `load`; each network
 * names its own load/show methods, so every name forwards to the next until an adapter overrides one.
 * A format the adapter does not serve ends in the error "format unavailable".
 */

interface InterstitialLoader {
    /**
     * fetch runs loadInterstitial and then loadFullScreenVideoAd; load runs showInterstitial and
     * then showFullScreenVideoAd.
     */
    fun fetch(config: AdUnit, activity: Activity, callback: InterstitialCallback) =
        loadInterstitial(config, activity, callback)

    fun load(config: AdUnit, activity: Activity, callback: InterstitialCallback) =
        showInterstitial(config, activity, callback)

    fun loadInterstitial(config: AdUnit, activity: Activity, callback: InterstitialCallback) =
        loadFullScreenVideoAd(config, activity, callback)

    fun loadFullScreenVideoAd(config: AdUnit, activity: Activity, callback: InterstitialCallback) {
        // Reached only when nothing up the chain is overridden; the failure is reported at once on
        // the calling thread.
        callback.onLoadFailed(ErrorReason.ReasonType.unavailable())
    }

    fun showInterstitial(config: AdUnit, activity: Activity, callback: InterstitialCallback) =
        showFullScreenVideoAd(config, activity, callback)

    fun showFullScreenVideoAd(config: AdUnit, activity: Activity, callback: InterstitialCallback) {
        callback.onShowFailed(ErrorReason.ReasonType.unavailable())
    }
}

interface RewardVideoLoader {
    /**
     * fetch runs three links, loadRewarded, loadRewardVideo and loadRewardVideoAd, before the
     * failing default.
     */
    fun fetch(config: AdUnit, activity: Activity, callback: RewardCallback) =
        loadRewarded(config, activity, callback)

    /**
     * container is not passed on, because no link of the reward show chain takes one.
     */
    fun load(config: AdUnit, activity: Activity, callback: RewardCallback, container: ViewGroup?) =
        showRewarded(config, activity, callback)

    fun loadRewarded(config: AdUnit, activity: Activity, callback: RewardCallback) =
        loadRewardVideo(config, activity, callback)

    fun loadRewardVideo(config: AdUnit, activity: Activity, callback: RewardCallback) =
        loadRewardVideoAd(config, activity, callback)

    fun loadRewardVideoAd(config: AdUnit, activity: Activity, callback: RewardCallback) {
        callback.onLoadFailed(ErrorReason.ReasonType.unavailable())
    }

    fun showRewarded(config: AdUnit, activity: Activity, callback: RewardCallback) =
        showRewardVideo(config, activity, callback)

    fun showRewardVideo(config: AdUnit, activity: Activity, callback: RewardCallback) =
        showRewardVideoAd(config, activity, callback)

    fun showRewardVideoAd(config: AdUnit, activity: Activity, callback: RewardCallback) {
        callback.onShowFailed(ErrorReason.ReasonType.unavailable())
    }
}

interface SplashLoader {
    /**
     * fetch runs loadSplash, loadAppOpenAd and loadSplashAd; load runs showSplash, showAppOpenAd
     * and showSplashAd.
     */
    fun fetch(config: AdUnit, activity: Activity, callback: SplashCallback) =
        loadSplash(config, activity, callback)

    fun load(config: AdUnit, activity: Activity, callback: SplashCallback) =
        showSplash(config, activity, callback)

    fun loadSplash(config: AdUnit, activity: Activity, callback: SplashCallback) =
        loadAppOpenAd(config, activity, callback)

    fun loadAppOpenAd(config: AdUnit, activity: Activity, callback: SplashCallback) =
        loadSplashAd(config, activity, callback)

    fun loadSplashAd(config: AdUnit, activity: Activity, callback: SplashCallback) {
        callback.onLoadFailed(ErrorReason.ReasonType.unavailable())
    }

    fun showSplash(config: AdUnit, activity: Activity, callback: SplashCallback) =
        showAppOpenAd(config, activity, callback)

    fun showAppOpenAd(config: AdUnit, activity: Activity, callback: SplashCallback) =
        showSplashAd(config, activity, callback)

    fun showSplashAd(config: AdUnit, activity: Activity, callback: SplashCallback) {
        callback.onShowFailed(ErrorReason.ReasonType.unavailable())
    }
}

/** A view ad (banner or native) that is shown inside a container. */
interface NativeAdLoader {
    fun fetch(config: AdUnit, activity: Activity, callback: NativeAdCallback) =
        loadNativeAd(config, activity, callback)

    /** Shows the loaded ad's view inside [container]. */
    fun load(config: AdUnit, activity: Activity, callback: NativeAdCallback, container: ViewGroup?) =
        showNativeAd(config, activity, callback, container)

    /**
     * The three-argument form passes a null container, and the four-argument form drops its
     * container before loadBannerAd, so no load link receives one.
     */
    fun loadNativeAd(config: AdUnit, activity: Activity, callback: NativeAdCallback) =
        loadNativeAd(config, activity, callback, null)

    fun loadNativeAd(config: AdUnit, activity: Activity, callback: NativeAdCallback, group: ViewGroup?) =
        loadBannerAd(config, activity, callback)

    fun loadBannerAd(config: AdUnit, activity: Activity, callback: NativeAdCallback) =
        loadBanner(config, activity, callback)

    fun loadBanner(config: AdUnit, activity: Activity, callback: NativeAdCallback) {
        callback.onLoadFailed(ErrorReason.ReasonType.unavailable())
    }

    fun showNativeAd(config: AdUnit, activity: Activity, callback: NativeAdCallback, group: ViewGroup?) {
        // A class that is both a NativeAdLoader and a BannerAdLoader shows through showBanner with
        // the container. Because showBanner's own default also fails, the show succeeds only if
        // showBanner or this method is overridden.
        if (this is BannerAdLoader) {
            showBanner(config, activity, callback, group)
        } else {
            callback.onShowFailed(ErrorReason.ReasonType.unavailable())
        }
    }
}

/** A native ad built from a layout ([layoutId]) into a container. */
interface BannerAdLoader {
    /**
     * Abstract, so every BannerAdLoader must supply it, while every other member has a default.
     */
    val sdkVersion: String

    /**
     * fetch passes the container and layout id on to loadNative, but load passes neither to
     * showNative.
     */
    fun fetch(config: AdUnit, activity: Activity, container: ViewGroup?, layoutId: Int, callback: BannerCallback) =
        loadNative(config, activity, container, layoutId, callback)

    fun load(config: AdUnit, activity: Activity, callback: BannerCallback) =
        showNative(config, activity, callback)

    /**
     * Takes NativeFlowCallback, an alias of BannerCallback, so the callback from fetch fits
     * unchanged.
     */
    fun loadNative(config: AdUnit, activity: Activity, group: ViewGroup?, layoutId: Int, callback: NativeFlowCallback) {
        callback.onLoadFailed(ErrorReason.ReasonType.unavailable())
    }

    fun showNative(config: AdUnit, activity: Activity, callback: NativeFlowCallback) {
        callback.onShowFailed(ErrorReason.ReasonType.unavailable())
    }

    /**
     * Called from NativeAdLoader.showNativeAd with a NativeAdCallback rather than a
     * BannerCallback.
     */
    fun showBanner(config: AdUnit, activity: Activity, callback: NativeAdCallback, group: ViewGroup?) {
        callback.onShowFailed(ErrorReason.ReasonType.unavailable())
    }
}
