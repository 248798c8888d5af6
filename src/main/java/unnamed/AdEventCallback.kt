/*
 * Declares the abstract ad-event handlers that AdController's listener implements, plus default
 * methods that rename network-specific event names onto them, so an adapter can call whichever
 * name its network uses. Format sub-interfaces add their own abstract events and a few more
 * aliases. Every alias is a one-line forward, and overloads of one name are told apart only by
 * parameter type.
 */
package unnamed

import android.os.Bundle
import android.view.View
import com.applovin.mediation.MaxAd

/**
 * Root of the callbacks an ad network adapter reports to (AdController's listener implements them all).
 * Each network names its events in its own words; those names forward here to one handler per meaning:
 * load started, loaded, shown, load failed, show failed, clicked, closed, reward, video started/completed.
 */
interface AdEventCallback {
    /** The load was started; the bundle carries the request's fields. */
    fun onStoreBundle(state: Bundle)

    /** The ad was loaded. */
    fun onCreate(state: Bundle)

    /** The ad was displayed. */
    fun onShow(bundle: Bundle)

    /**
     * Reached from onAdLoadFailed, and directly from the loader defaults in AdLoaders that fail
     * the load of a format the adapter does not serve.
     */
    fun onLoadFailed(error: ErrorReason)

    /**
     * Reached from onShowFailed, onAdShowFailed and onAdError, so every show-side failure name
     * lands in this one handler.
     */
    fun onFailedToShow(error: ErrorReason)

    fun onClick()

    /** The ad was closed. */
    fun onHidden()

    /** The user earned the reward. */
    fun onImpression(bundle: AdImpression)

    /** The ad's video started playing. */
    fun onBackground()

    /** The ad's video played to its end. */
    fun onEnded()

    /**
     * All four load-start names pass their bundle unchanged to onStoreBundle.
     */
    fun onLoadStarted(extras: Bundle) = onStoreBundle(extras)
    fun onRequest(extras: Bundle) = onStoreBundle(extras)
    fun onLoadStart(extras: Bundle) = onStoreBundle(extras)
    fun onAdCreated(extras: Bundle) = onStoreBundle(extras)

    fun onLoaded(extras: Bundle) = onCreate(extras)
    fun onAdLoaded(extras: Bundle) = onCreate(extras)

    fun onAdLoadFailed(error: ErrorReason) = onLoadFailed(error)

    fun onShown(extras: Bundle) = onShow(extras)
    fun onAdShown(extras: Bundle) = onShow(extras)
    /**
     * This Bundle overload counts as a show, while the AdImpression overload of the same name is
     * the reward handler; the argument type alone picks which one runs.
     */
    fun onImpression(extras: Bundle) = onShow(extras)

    fun onShowFailed(error: ErrorReason) = onFailedToShow(error)
    fun onAdShowFailed(error: ErrorReason) = onFailedToShow(error)
    /**
     * Here onAdError means a show failure, not a load failure.
     */
    fun onAdError(error: ErrorReason) = onFailedToShow(error)

    fun onClicked() = onClick()
    fun onAdClicked() = onClick()
    fun onAdBarClick() = onClick()

    fun onClosed() = onHidden()
    fun onAdClosed() = onHidden()
}

/**
 * Adds only abstract handlers and no aliases, so an implementer must supply all of them on top of
 * those of AdEventCallback.
 */
interface InterstitialCallback : AdEventCallback {
    fun onLoadBundle(state: Bundle)
    fun onCreateBundle(bundle: Bundle)
    fun onTrackView(state: Bundle)
    fun onFailed(error: ErrorReason)
    fun onShowError(error: ErrorReason)
    fun onStart()
    fun onComplete()
}

interface RewardCallback : AdEventCallback {
    /**
     * onAdRewarded goes through onRewarded, so overriding onRewarded catches both reward names
     * before they reach onImpression.
     */
    fun onRewarded(reward: RewardItem) = onImpression(reward)
    fun onAdRewarded(reward: RewardItem) = onRewarded(reward)
    fun onVideoStarted() = onBackground()
    fun onVideoCompleted() = onEnded()
}

interface SplashCallback : AdEventCallback {
    fun onStateSaved(state: Bundle)
    fun onSaved(state: Bundle)
    fun onViewed(state: Bundle)
    fun onFailedRender(error: ErrorReason)
    fun onSplashShowError(error: ErrorReason)
    fun onDismiss()
    fun onStop()

    /**
     * A splash dismissal counts as a close, the same as onClosed and onAdClosed.
     */
    fun onAdDismissed() = onHidden()
}

interface NativeAdCallback : AdEventCallback {
    fun onSetPauseState(state: Bundle)

    /** The ad's view was loaded. */
    fun onViewBound(view: View, state: Bundle)
    fun onShowBundle(state: Bundle)
    fun onRevenueFailed(error: ErrorReason)
    fun onLoadError(error: ErrorReason)
    fun onRestore()
    fun onPause()

    /** The banner was expanded. */
    fun onAdReady(ad: MaxAd)

    /** The banner was collapsed. */
    fun onAdLoaded(ad: MaxAd)

    /**
     * This two-argument onLoaded keeps the view and reaches onViewBound, while the one-argument
     * Bundle onLoaded reaches onCreate instead.
     */
    fun onLoaded(view: View, extras: Bundle) = onViewBound(view, extras)
    fun onExpanded(ad: MaxAd) = onAdReady(ad)
    /**
     * onCollapsed reaches onAdLoaded(MaxAd), the collapse handler; a call to onAdLoaded with a
     * Bundle reaches the load handler onCreate instead.
     */
    fun onCollapsed(ad: MaxAd) = onAdLoaded(ad)
}

interface BannerCallback : AdEventCallback {
    fun onPrepared(bundle: Bundle)
    fun onReady(state: Bundle)
    fun onTrack(bundle: Bundle)
    fun onRevenueError(error: ErrorReason)
    fun onError(error: ErrorReason)
    fun onResume()
    fun onFinish()
}

/** The callback of a native ad shown from a layout into a container (AppLovin's native flow). */
typealias NativeFlowCallback = BannerCallback
