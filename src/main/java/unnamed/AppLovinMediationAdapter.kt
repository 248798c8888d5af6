/*
 * Bridges a host ad framework to the AppLovin MAX SDK for interstitial, rewarded, banner and
 * native ads, while splash requests are answered with an unavailable error. Each load method
 * builds an extras Bundle from the AdUnit, resets the shared retry counter and wraps the caller's
 * callback in a format-specific listener before starting a MAX load. That listener turns MAX
 * events into callback calls and writes revenue and network data into the same Bundle. Show
 * methods act only on the MAX object or view stored in adapter fields, so they must follow a
 * successful load. One AppLovinSdk instance lives in the companion object and is shared by every
 * adapter; destroyAds tears down all formats at once.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout

import androidx.annotation.RequiresApi

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.bytedance.sdk.openadsdk.core.cache.R
import com.bytedance.sdk.openadsdk.core.cache.StringFog

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.pow

/**
 * Implements all five loader interfaces on one object, so each format keeps one stored ad in the
 * fields below, and a second load of the same format overwrites the stored reference.
 */
class AppLovinMediationAdapter(context: AdapterContext) : AdAdapter(context), InterstitialLoader, RewardVideoLoader, BannerAdLoader, NativeAdLoader, SplashLoader {
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Last MAX ad seen by the interstitial listener; showInterstitial hands it to buildDebugInfo.
     */
    private var interstitialAdInfo: MaxAd? = null
    companion object {
        /**
         * Process-wide MAX SDK handle shared by every adapter instance; initialize sets it, and
         * getOrCreateSdk creates it lazily if initialize has not.
         */
        var sdk: AppLovinSdk? = null

        /**
         * Returns the shared SDK, creating it on first use from the AppLovin key in the unit's
         * params and the activity; later calls ignore both arguments and return the cached
         * instance. It only obtains an instance and never calls initializeSdk, unlike initialize.
         */
        fun getOrCreateSdk(activity: Activity, config: AdUnit): AppLovinSdk {
            if (sdk == null) {
                // A missing key becomes an empty string rather than failing here.
                val applovinkey = config.params().getString(StringFog.decrypt("")) ?: ""
                val settings = AppLovinSdkSettings(activity)
                // Verbose SDK logging follows the app's own debug log switch.
                settings.isVerboseLogging = AdLog.instance.isDebug()
                sdk = AppLovinSdk.getInstance(applovinkey, settings, activity)
            }
            return sdk as AppLovinSdk
        }
    }

    /**
     * Maps a MAX error to the host's ErrorReason. A code matching one of the listed
     * MaxAdapterError constants takes that reason type's code and label; any other code keeps the
     * MAX code and message as its own reason. Either way the result also carries the raw MAX code
     * and message, so a NO_FILL error yields the noFill code and label plus MAX's original code
     * and text.
     */
    private fun convertError(e: MaxError): ErrorReason {
        var reason: ErrorCode = ErrorReason(e.code, e.message)
        when (e.code) {
            MaxAdapterError.NO_FILL.code -> reason = ErrorReason.ReasonType.noFill()
            MaxAdapterError.UNSPECIFIED.code -> reason = ErrorReason.ReasonType.unspecified()
            MaxAdapterError.INVALID_LOAD_STATE.code -> reason = ErrorReason.ReasonType.invalidLoadState()
            MaxAdapterError.INVALID_CONFIGURATION.code -> reason = ErrorReason.ReasonType.invalidConfiguration()
            MaxAdapterError.BAD_REQUEST.code -> reason = ErrorReason.ReasonType.badRequest()
            MaxAdapterError.NOT_INITIALIZED.code -> reason = ErrorReason.ReasonType.notInitialized()
            MaxAdapterError.AD_NOT_READY.code -> reason = ErrorReason.ReasonType.adNotReady()
            MaxAdapterError.TIMEOUT.code -> reason = ErrorReason.ReasonType.timeout()
            MaxAdapterError.NO_CONNECTION.code -> reason = ErrorReason.ReasonType.noConnection()
            MaxAdapterError.SERVER_ERROR.code -> reason = ErrorReason.ReasonType.serverError()
            MaxAdapterError.INTERNAL_ERROR.code -> reason = ErrorReason.ReasonType.internalError()
            MaxAdapterError.AD_EXPIRED.code -> reason = ErrorReason.ReasonType.adExpired()
            MaxAdapterError.AD_DISPLAY_FAILED.code -> reason = ErrorReason.ReasonType.adDisplayFailed()
        }
        return ErrorReason(reason.code, reason.label, e.code, e.message)
    }

    /**
     * Current rewarded ad; the delayed retry in RewardedListener reloads whatever this holds when
     * the timer fires.
     */
    private var rewardedVideoAd: MaxRewardedAd? = null
    /**
     * Parent given to loadNative; showNative adds the native view here, and destroy or reload
     * empties it.
     */
    private var container: ViewGroup? = null

    /**
     * Turns MAX interstitial events into InterstitialCallback calls. loadInterstitial makes one
     * instance per load, and that instance is reused across its retries and shares the caller's
     * extras Bundle.
     */
    inner class InterstitialListener(private val callback: InterstitialCallback, private val extras: Bundle) : MaxAdListener {
        /**
         * These identity values are read back from the Bundle that loadInterstitial filled and are
         * used only to prefix log lines.
         */
        private var trackingId = extras.getString(StringFog.decrypt(""))
        private var adUnitId = extras.getString(StringFog.decrypt(""))
        private var adType = extras.getString(StringFog.decrypt(""))
        var errorReported: Boolean = false
        init {
            // Adds the mapped value for adType before reporting the load start, so onLoadStarted
            // already sees it; adType!! throws if the Bundle lacks that key.
            extras.putString(StringFog.decrypt(""), ConfigLists.getMapValue(adType!!))
            callback.onLoadStarted(extras)
        }

        /**
         * Prefixes every message with ad unit, tracking id, format and type, so lines from
         * different formats can be told apart in the shared log.
         */
        fun logEvent(s: String) {
            this@AppLovinMediationAdapter.logEvent("[$adUnitId${StringFog.decrypt("")}$trackingId${StringFog.decrypt("")}${AdFormat.AdFormatType.interstitial()}${StringFog.decrypt("")}$adType${StringFog.decrypt("")}$s")
        }

        /**
         * Stores the ad for later debug info and writes its revenue, network placement, normalized
         * network and raw network name into extras, replacing values from any earlier event; a
         * null placement or name is stored as an empty string. Each event that passes extras to
         * the callback runs this first, so the Bundle reflects the latest ad.
         */
        fun trackAd(ad: MaxAd) {
            interstitialAdInfo = ad
            val rawNetwork = ad.networkName
            val placementId = ad.networkPlacement
            val network = MediationReporter.normalizeNetworkName(rawNetwork)
            AdLog.instance.log(
                    "$trackingId" +
                            "${StringFog.decrypt("")}$rawNetwork" +
                            "${StringFog.decrypt("")}$network"
            )
            extras.putDouble(StringFog.decrypt(""), ad.revenue)
            extras.putString(StringFog.decrypt(""), placementId ?: "")
            extras.putString(StringFog.decrypt(""), network ?: "")
            extras.putString(StringFog.decrypt(""), rawNetwork ?: "")
        }

        override fun onAdClicked(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            trackAd(ad)
            callback.onClicked()
            trackingId?.let {
                MediationReporter.reportImpression(ad, it)
            }
        }

        /**
         * Every display failure is passed on, unlike load failures, and none triggers a reload.
         */
        override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
            logEvent("${StringFog.decrypt("")}${e.message}")
            val error = convertError(e)
            callback.onShowFailed(error)
        }

        /**
         * Shown is reported with the extras just refreshed by trackAd, before revenue is tracked.
         */
        override fun onAdDisplayed(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            trackAd(ad)
            callback.onShown(extras)
            trackRevenue(ad)
            trackingId?.let {
                MediationReporter.reportClick(ad, it)
            }
        }

        override fun onAdHidden(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            trackAd(ad)
            callback.onClosed()
        }

        /**
         * Only the first load failure per listener reaches the callback. Failures from retries are
         * only logged, but a retry that succeeds still calls onLoaded. Retries reload whatever
         * interstitialAd holds when the timer fires.
         */
        override fun onAdLoadFailed(adUnitId: String?, e: MaxError) {
            logEvent("${StringFog.decrypt("")}${e.message}")
            if (!errorReported) {
                val error = convertError(e)
                logEvent("${StringFog.decrypt("")}$error")
                callback.onLoadFailed(error)
                errorReported = true
            }
            // retry with exponential backoff: 2s, 4s, 8s
            if (retryCount < 3) {
                // retryCount is adapter-wide and post-incremented, and every load method resets it
                // to 0, so loads of different formats running at the same time share and use up
                // the same three attempts.
                val delay: Long = (2.0.pow(retryCount++.toDouble()) * 1000 * 2).toLong()
                TaskExecutor.postDelayed({
                    logEvent("${StringFog.decrypt("")}$delay${StringFog.decrypt("")}")
                    interstitialAd?.loadAd()
                }, delay)
            }
        }

        override fun onAdLoaded(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            trackAd(ad)
            callback.onLoaded(extras)
        }
    }

    /**
     * Starts an interstitial load. It fills a Bundle with ad unit id, slot id, price string and
     * placement for the listener, then creates a new MaxInterstitialAd for the placement and loads
     * it. The cast to AdUnitConfig throws if the caller passes another AdUnit type.
     */
    override fun loadInterstitial(config: AdUnit, activity: Activity, callback: InterstitialCallback) {
        val placement = config.placementId() ?: ""
        val extras = Bundle()
        extras.putString(StringFog.decrypt(""), config.adUnitId)
        extras.putString(StringFog.decrypt(""), config.slotId())
        extras.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), placement)

        // Reset before the listener exists, so this load starts with a full set of retries.
        retryCount = 0
        val listener = InterstitialListener(callback, extras)
        listener.errorReported = false
        listener.logEvent("${StringFog.decrypt("")}$placement${StringFog.decrypt("")}$activity")
        val sdk = getOrCreateSdk(activity, config)
        // The listener is attached before loadAd, so the first load's events reach it.
        interstitialAd = MaxInterstitialAd(placement, sdk, activity).apply {
            setListener(listener)
            loadAd()
        }
    }

    /**
     * Releases every format this adapter holds and clears the references, so later interstitial,
     * rewarded and banner shows report the ad as unavailable.
     */
    override fun destroyAds() {
        rewardedVideoAd?.destroy()
        rewardedVideoAd = null
        interstitialAd?.destroy()
        interstitialAd = null
        destroyNativeAd()
        nativeLoader?.destroy()
        container?.removeAllViews()
        container = null
        displayedAd = null
        // The banner is torn down only if it has a parent, that is, after showBanner placed it; an
        // unattached banner is just dropped when the field is nulled below.
        bannerView?.also { bv ->
            if (bv.parent != null) {
                logEvent("${StringFog.decrypt("")}")
                bannerView?.stopAutoRefresh()
                bannerView?.destroy()
                // Removing the focus listener keeps it from restarting auto-refresh on the
                // destroyed view.
                bv.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
                (bv.parent as ViewGroup).removeView(bannerView)
                // Calls the listener's hidden handler directly so the caller receives onClosed for
                // a banner that was on screen.
                bannerAd?.also { bannerListener?.onAdHidden(it) }
            }
        }
        bannerView = null
    }

    /**
     * Splash ads are not served through this network; every load fails at once with adUnavailable.
     */
    override fun loadSplashAd(config: AdUnit, activity: Activity, callback: SplashCallback) {
        logEvent("${StringFog.decrypt("")}")
        callback.onLoadFailed(ErrorReason.ReasonType.adUnavailable())
    }

    /**
     * Shows the loaded native view in the container from loadNative. It checks in order that a
     * load has completed, that no native ad is already showing, that a view was delivered and that
     * a container exists; the first check that fails reports a show failure and returns.
     */
    override fun showNative(config: AdUnit, activity: Activity, callback: NativeFlowCallback) {
        if (!nativeReady) {
            logEvent("${StringFog.decrypt("")}${ErrorReason.ReasonType.adNotReady().label}")
            callback.onShowFailed(ErrorReason.ReasonType.adNotReady())
            return
        }
        if (adShowing) {
            logEvent(StringFog.decrypt(""))
            callback.onShowFailed(ErrorReason(MaxAdapterError.AD_DISPLAY_FAILED.code, StringFog.decrypt("")))
            return
        }
        val placement = config.placementId() ?: ""
        val extras = Bundle()
        extras.putString(StringFog.decrypt(""), config.adUnitId)
        extras.putString(StringFog.decrypt(""), config.slotId())
        extras.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), placement)
        if (nativeAdView == null) {
            logEvent(StringFog.decrypt(""))
            callback.onShowFailed(ErrorReason(MaxAdapterError.AD_DISPLAY_FAILED.code, StringFog.decrypt("")))
            return
        }
        if (container == null) {
            logEvent(StringFog.decrypt(""))
            callback.onShowFailed(ErrorReason(MaxAdapterError.AD_DISPLAY_FAILED.code, StringFog.decrypt("")))
            return
        }
        // The close button, if the layout has one, destroys the ad and reports closed; without it
        // the ad stays until destroyAds or the next load.
        val cancel = nativeAdView?.findViewById<Button>(R.id.abc_nta_close)
        cancel?.setOnClickListener {
            destroyNativeAd()
            callback.onClosed()
            logEvent(StringFog.decrypt(""))
        }
        container!!.addView(nativeAdView)
        callback.onShown(extras)
        logEvent(StringFog.decrypt(""))
        MediationReporter.reportClick(displayedAd!!, config.adUnitId)
        // Set last so a second showNative before the next load is rejected; onNativeAdLoaded
        // clears it.
        adShowing = true
    }

    override val sdkVersion: String
        get() = AppLovinSdk.VERSION

    /**
     * Builds a RevenueEvent from the ad's unit id, revenue, format label and network name, with
     * fixed source and channel values, and hands it to the shared RevenueTracker; the display
     * callbacks call it on each display.
     */
    private fun trackRevenue(ad: MaxAd) {
        val event = RevenueEvent()
        event.adUnitId(ad.adUnitId).revenue(ad.revenue).format(ad.format.label)
                .source(StringFog.decrypt("")).channel(StringFog.decrypt("")).network(ad.networkName)
        RevenueTracker.getInstance().report(event)
    }

    /**
     * Rewarded version of InterstitialListener that adds video and reward events. rewardSent and
     * hiddenSent let each display produce at most one onRewarded and one onClosed, whichever MAX
     * event arrives first.
     */
    inner class RewardedListener(private val callback: RewardCallback, private val extras: Bundle) : MaxRewardedAdListener {
        private var trackingId = extras.getString(StringFog.decrypt(""))
        private var adUnitId = extras.getString(StringFog.decrypt(""))
        private var adType = extras.getString(StringFog.decrypt(""))
        private var placement = extras.getString(StringFog.decrypt(""))
        val rewardSent = AtomicBoolean(false)
        private val hiddenSent = AtomicBoolean(false)
        var errorReported: Boolean = false
        init {
            // Keyed on placement, where the interstitial listener uses adType; placement!! throws
            // if the Bundle lacks it.
            extras.putString(StringFog.decrypt(""), ConfigLists.getMapValue(placement!!))
            callback.onLoadStarted(extras)
            rewardSent.set(false)
            hiddenSent.set(false)
        }

        fun logEvent(s: String) {
            this@AppLovinMediationAdapter.logEvent("[$adUnitId${StringFog.decrypt("")}$trackingId${StringFog.decrypt("")}${AdFormat.AdFormatType.rewarded()}${StringFog.decrypt("")}$placement${StringFog.decrypt("")}$s")
        }

        fun trackAd(ad: MaxAd) {
            rewardedAdInfo = ad
            val rawNetwork = ad.networkName
            val placementId = ad.networkPlacement
            val network = MediationReporter.normalizeNetworkName(rawNetwork)
            AdLog.instance.log(
                    "$trackingId" +
                            "${StringFog.decrypt("")}$rawNetwork" +
                            "${StringFog.decrypt("")}$network"
            )
            extras.putDouble(StringFog.decrypt(""), ad.revenue)
            extras.putString(StringFog.decrypt(""), placementId ?: "")
            extras.putString(StringFog.decrypt(""), network ?: "")
            extras.putString(StringFog.decrypt(""), rawNetwork ?: "")
        }

        /**
         * compareAndSet lets only the first of onAdHidden or the early close in onAdClicked reach
         * onClosed.
         */
        private fun sendHidden(ad: MaxAd) {
            if (hiddenSent.compareAndSet(false, true)) {
                trackAd(ad)
                callback.onClosed()
            }
        }

        /**
         * After the usual click handling, a click on an ad whose network name contains a certain
         * value (ignoring case) reports the ad closed at once if the reward was already granted;
         * hiddenSent then swallows the later onAdHidden.
         */
        override fun onAdClicked(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            trackAd(ad)
            callback.onClicked()
            trackingId?.let {
                MediationReporter.reportImpression(ad, it)
            }
            val net = ad.networkName
            if (net.contains(StringFog.decrypt(""), true)) {
                if (rewardSent.get()) {
                    logEvent(StringFog.decrypt(""))
                    sendHidden(ad)
                }
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
            logEvent("${StringFog.decrypt("")}$e $ad")
            trackAd(ad)
            val error = convertError(e)
            callback.onShowFailed(error)
        }

        /**
         * Both guards are cleared on every display, so an ad that is shown again can reward and
         * close again.
         */
        override fun onAdDisplayed(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            rewardSent.set(false)
            hiddenSent.set(false)
            trackAd(ad)
            callback.onShown(extras)
            trackRevenue(ad)
            trackingId?.let {
                MediationReporter.reportClick(ad, it)
            }
        }

        override fun onAdHidden(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            sendHidden(ad)
        }

        /**
         * Same once-only reporting and shared retry counter as the interstitial listener; the
         * timer reloads rewardedVideoAd as it stands when it fires.
         */
        override fun onAdLoadFailed(adUnitId: String?, e: MaxError) {
            logEvent("${StringFog.decrypt("")}${e.message}")
            if (!errorReported) {
                val error = convertError(e)
                logEvent("${StringFog.decrypt("")}$error")
                callback.onLoadFailed(error)
                errorReported = true
            }
            // retry with exponential backoff: 2s, 4s, 8s
            if (retryCount < 3) {
                val delay: Long = (2.0.pow(retryCount++.toDouble()) * 1000 * 2).toLong()
                TaskExecutor.postDelayed({
                    logEvent("${StringFog.decrypt("")}$delay${StringFog.decrypt("")}")
                    rewardedVideoAd?.loadAd()
                }, delay)
            }
        }

        override fun onAdLoaded(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            trackAd(ad)
            callback.onLoaded(extras)
        }

        /**
         * Completion grants a reward with zero amount and an empty label. If onUserRewarded fired
         * first, rewardSent blocks this reward, and the same holds the other way round, so the
         * caller gets whichever comes first.
         */
        override fun onRewardedVideoCompleted(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            callback.onVideoCompleted()
            sendReward(ad, AdReward(0, ""))
        }

        override fun onRewardedVideoStarted(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            trackAd(ad)
            callback.onVideoStarted()
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            val adReward = AdReward(reward.amount, reward.label)
            logEvent("${StringFog.decrypt("")}$adReward $ad")
            sendReward(ad, adReward)
        }

        private fun sendReward(ad: MaxAd, reward: RewardItem) {
            if (rewardSent.compareAndSet(false, true)) {
                trackAd(ad)
                callback.onRewarded(reward)
            }
        }
    }
    /**
     * Last ad tracked by RewardedListener, passed to buildDebugInfo at show time.
     */
    private var rewardedAdInfo: MaxAd? = null
    /**
     * Last native ad tracked; showNative reports it when shown, and destroyAds clears it.
     */
    private var displayedAd: MaxAd? = null
    /**
     * Retry counter shared by the interstitial, rewarded and native listeners; the banner listener
     * never retries.
     */
    private var retryCount = 0

    private var nativeLoader: MaxNativeAdLoader? = null
    private var nativeAd: MaxAd? = null
    private var nativeAdView: MaxNativeAdView? = null
    /**
     * Binds the host layout's view ids to MAX's title, body, advertiser, icon, media, options and
     * call-to-action slots, so the layout must contain those ids for MAX to fill them.
     */
    private fun createNativeAdView(layoutId: Int, context: Context): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.abc_nta_title)
                .setBodyTextViewId(R.id.abc_nta_body)
                .setAdvertiserTextViewId(R.id.abc_nta_advertiser)
                .setIconImageViewId(R.id.abc_nta_icon)
                .setMediaContentViewGroupId(R.id.abc_nta_mvcon)
                .setOptionsContentViewGroupId(R.id.abc_nta_opv)
                .setCallToActionButtonId(R.id.abc_nta_cta)
                .build()
        return MaxNativeAdView(binder, context)
    }
    /**
     * On load, this listener swaps the new ad and view into adapter fields and marks the adapter
     * ready; on failure it clears readiness and retries like the other formats.
     */
    inner class NativeListener(private val callback: NativeFlowCallback, private val extras: Bundle) : MaxNativeAdListener() {
        private var trackingId = extras.getString(StringFog.decrypt(""))
        private var adUnitId = extras.getString(StringFog.decrypt(""))
        private var adType = extras.getString(StringFog.decrypt(""))
        private var placement = extras.getString(StringFog.decrypt(""))
        var errorReported: Boolean = false
        init {
            extras.putString(StringFog.decrypt(""), ConfigLists.getMapValue(placement!!))
            callback.onLoadStarted(extras)
        }

        fun logEvent(s: String) {
            this@AppLovinMediationAdapter.logEvent("[$adUnitId${StringFog.decrypt("")}$trackingId${StringFog.decrypt("")}${AdFormat.AdFormatType.nativeAd()}${StringFog.decrypt("")}$placement${StringFog.decrypt("")}$s")
        }

        fun trackAd(ad: MaxAd) {
            displayedAd = ad
            val rawNetwork = ad.networkName
            val placementId = ad.networkPlacement
            val network = MediationReporter.normalizeNetworkName(rawNetwork)
            AdLog.instance.log(
                    "$trackingId" +
                            "${StringFog.decrypt("")}$rawNetwork" +
                            "${StringFog.decrypt("")}$network"
            )
            extras.putDouble(StringFog.decrypt(""), ad.revenue)
            extras.putString(StringFog.decrypt(""), placementId ?: "")
            extras.putString(StringFog.decrypt(""), network ?: "")
            extras.putString(StringFog.decrypt(""), rawNetwork ?: "")
        }

        override fun onNativeAdClicked(ad: MaxAd) {
            trackAd(ad)
            logEvent(StringFog.decrypt(""))
            callback.onClicked()
            trackingId?.let {
                MediationReporter.reportImpression(ad, it)
            }
        }

        /**
         * Readiness is dropped first, so showNative refuses until a retry or a new load succeeds.
         */
        override fun onNativeAdLoadFailed(adUnitId: String, e: MaxError) {
            nativeReady = false
            logEvent("${StringFog.decrypt("")}${e.message}")
            if (!errorReported) {
                val error = convertError(e)
                logEvent("${StringFog.decrypt("")}$error")
                callback.onLoadFailed(error)
                errorReported = true
            }
            // retry with exponential backoff: 2s, 4s, 8s
            if (retryCount < 3) {
                val delay: Long = (2.0.pow(retryCount++.toDouble()) * 1000 * 2).toLong()
                TaskExecutor.postDelayed({
                    logEvent("${StringFog.decrypt("")}$delay${StringFog.decrypt("")}")
                    nativeLoader?.loadAd()
                }, delay)
            }
        }

        /**
         * Marks the adapter ready and not showing and records the load key and time. It then
         * destroys the previously held native ad through the loader before storing the new one,
         * and empties the container so the old view is not left on screen.
         */
        override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
            trackAd(ad)
            logEvent(StringFog.decrypt(""))
            lastAdKey = ConfigLists.getMapValue(placement!!)
            lastLoadTime = System.currentTimeMillis()
            nativeReady = true
            adShowing = false
            // The revenue listener is attached again on each load and only logs.
            nativeLoader!!.setRevenueListener {
                logEvent(StringFog.decrypt(""))
            }
            nativeAd?.let { nativeLoader!!.destroy(it) }
            nativeAd = ad
            container?.removeAllViews()
            nativeAdView = view
            callback.onLoaded(extras)
        }
    }

    /**
     * Returns the current native ad to the loader and detaches child views from both the container
     * and the ad view; destroyAds and the close button use it.
     */
    private fun destroyNativeAd() {
        if (nativeAd != null) {
            nativeLoader!!.destroy(nativeAd)
        }
        container?.removeAllViews()
        nativeAdView?.removeAllViews()
    }



    /**
     * Same Bundle and retry setup as loadInterstitial, but the rewarded ad comes from
     * MaxRewardedAd.getInstance for the placement instead of being constructed.
     */
    override fun loadRewarded(config: AdUnit, activity: Activity, callback: RewardCallback) {
        val placement = config.placementId() ?: ""
        val extras = Bundle()
        extras.putString(StringFog.decrypt(""), config.adUnitId)
        extras.putString(StringFog.decrypt(""), config.slotId())
        extras.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), placement)

        retryCount = 0

        val placementId = config.placementId() ?: ""
        val listener = RewardedListener(callback, extras)
        listener.errorReported = false
        listener.logEvent("${StringFog.decrypt("")}$activity")
        val sdk = getOrCreateSdk(activity, config)
        rewardedVideoAd = MaxRewardedAd.getInstance(placementId, sdk, activity)
        rewardedVideoAd?.setListener(listener)
        rewardedVideoAd?.loadAd()
    }

    /**
     * Shows only when the stored interstitial reports isReady, and otherwise reports
     * adUnavailable. A non-empty debug value read from the unit's params is expanded by
     * buildDebugInfo with the last loaded ad and the activity, then passed to showAd as its string
     * argument; an empty one shows without it.
     */
    override fun showInterstitial(config: AdUnit, activity: Activity, callback: InterstitialCallback) {
        val placement = config.placementId() ?: ""
        val adUnitId = config.adUnitId ?: ""
        logEvent("[$adUnitId${StringFog.decrypt("")}$placement${StringFog.decrypt("")}")
        if (interstitialAd != null && interstitialAd!!.isReady) {
            var debug = BundleDigest.readValue(StringFog.decrypt(""), config.params()) ?: ""
            if (debug.isNotEmpty()) {
                debug = MediationReporter.buildDebugInfo(interstitialAdInfo, debug, activity)
                logEvent("${StringFog.decrypt("")}$debug)")
                interstitialAd?.showAd(debug)
            } else {
                logEvent(StringFog.decrypt(""))
                interstitialAd?.showAd()
            }
        } else {
            logEvent("[$adUnitId${StringFog.decrypt("")}")
            callback.onShowFailed(ErrorReason.ReasonType.adUnavailable())
        }
    }

    /**
     * Mirrors showInterstitial for rewarded ads, after calling beforeShow with the config; the
     * listener from loadRewarded then delivers the display and reward callbacks.
     */
    override fun showRewarded(config: AdUnit, activity: Activity, callback: RewardCallback) {
        val placement = config.placementId() ?: ""
        val adUnitId = config.adUnitId ?: ""
        logEvent("[$adUnitId${StringFog.decrypt("")}$placement${StringFog.decrypt("")}")
        beforeShow(config)
        if (rewardedVideoAd?.isReady == true) {
            var debug = BundleDigest.readValue(StringFog.decrypt(""), config.params()) ?: ""
            if (debug.isNotEmpty()) {
                debug = MediationReporter.buildDebugInfo(rewardedAdInfo, debug, activity)
                logEvent("[$adUnitId${StringFog.decrypt("")}$debug)")
                rewardedVideoAd?.showAd(debug)
            } else {
                logEvent("[$adUnitId${StringFog.decrypt("")}")
                rewardedVideoAd?.showAd()
            }
        } else {
            logEvent(StringFog.decrypt(""))
            callback.onShowFailed(ErrorReason.ReasonType.adUnavailable())
        }
    }

    /**
     * Attaches the loaded banner to group and starts refreshing it. Without a loaded bannerView it
     * reports adUnavailable; with a null group it only logs and leaves the banner where it was.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun showBanner(config: AdUnit, activity: Activity, callback: NativeAdCallback, group: ViewGroup?) {
        val placement = config.placementId() ?: ""
        val adUnitId = config.adUnitId ?: ""
        logEvent("[$adUnitId${StringFog.decrypt("")}$placement${StringFog.decrypt("")}")
        val view = bannerView
        if (view != null) {
            val debug = BundleDigest.readValue(StringFog.decrypt(""), config.params()) ?: ""
            if (debug.isNotEmpty()) {
                val info = MediationReporter.buildDebugInfo(bannerAd, debug, activity)
                logEvent("${StringFog.decrypt("")}$info)")
            } else {
                logEvent(StringFog.decrypt(""))
            }
            var attached = false
            if (group != null) {
                bannerVisible = true
                (view.parent as ViewGroup?)?.removeView(bannerView)
                group.addView(bannerView)
                bannerView?.let { banner ->
                    // pause auto refresh while the window has no focus
                    view.viewTreeObserver?.removeOnWindowFocusChangeListener(focusListener)
                    // Any listener from an earlier show is removed first, so only one is
                    // registered, and destroyAds can remove it through the stored reference.
                    focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
                        if (hasFocus) {
                            bannerView?.startAutoRefresh()
                        } else {
                            bannerView?.stopAutoRefresh()
                        }
                    }
                    view.viewTreeObserver?.addOnWindowFocusChangeListener(focusListener)
                    // Refresh starts at once instead of waiting for the first focus change.
                    banner.startAutoRefresh()
                    attached = true
                }
            }
            if (!attached) {
                logEvent(StringFog.decrypt(""))
            }
        } else {
            logEvent("[$adUnitId${StringFog.decrypt("")}")
            callback.onShowFailed(ErrorReason.ReasonType.adUnavailable())
        }
    }

    /**
     * Banner view from loadBanner; showBanner can attach it only while this is non-null.
     */
    private var bannerView: MaxAdView? = null
    /**
     * Last banner ad tracked; used for debug info and passed to onAdHidden by destroyAds.
     */
    private var bannerAd: MaxAd? = null
    private var bannerVisible: Boolean = false
    private var bannerListener: BannerListener? = null
    /**
     * Focus listener currently registered on the banner's tree observer, kept so it can be
     * removed.
     */
    private var focusListener: ViewTreeObserver.OnWindowFocusChangeListener? = null
    /**
     * Banner listener, stored in bannerListener so destroyAds can reach it. firstDisplay and
     * initialLoad decide which auto-refresh loads reach the caller's onLoaded.
     */
    inner class BannerListener(private val callback: NativeAdCallback, private val extras: Bundle) : MaxAdViewAdListener {
        var errorReported: Boolean = false
        private var trackingId = extras.getString(StringFog.decrypt(""))
        private var adUnitId = extras.getString(StringFog.decrypt(""))
        private var adType = extras.getString(StringFog.decrypt(""))
        private var placement = extras.getString(StringFog.decrypt(""))
        private var firstDisplay: Boolean = true
        private var initialLoad: Boolean = true
        init {
            extras.putString(StringFog.decrypt(""), ConfigLists.getMapValue(placement!!))
            callback.onLoadStarted(extras)
        }

        fun logEvent(s: String) {
            this@AppLovinMediationAdapter.logEvent("[$adUnitId${StringFog.decrypt("")}$trackingId${StringFog.decrypt("")}${AdFormat.AdFormatType.banner()}${StringFog.decrypt("")}$placement${StringFog.decrypt("")}$s")
        }
        fun trackBannerAd(ad: MaxAd) {
            bannerAd = ad
            val rawNetwork = ad.networkName
            val placementId = ad.networkPlacement

            val network = MediationReporter.normalizeNetworkName(rawNetwork)
            val revenue = ad.revenue
            AdLog.instance.log(
                    "$trackingId${StringFog.decrypt("")}$rawNetwork${StringFog.decrypt("")}$network"
            )
            extras.putDouble(StringFog.decrypt(""), revenue)
            extras.putString(StringFog.decrypt(""), placementId ?: "")
            extras.putString(StringFog.decrypt(""), network ?: "")
            extras.putString(StringFog.decrypt(""), rawNetwork ?: "")
        }

        override fun onAdClicked(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            trackBannerAd(ad)
            callback.onClicked()
            trackingId?.let {
                MediationReporter.reportImpression(ad, it)
            }
        }

        override fun onAdCollapsed(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            callback.onCollapsed(ad)
        }

        override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
            logEvent("${StringFog.decrypt("")}${e.message}")
            val error = convertError(e)
            callback.onShowFailed(error)
        }

        /**
         * firstDisplay is cleared on the first display, and onAdLoaded checks it to decide whether
         * refresh loads are reported. trackingId!! throws if the Bundle had no tracking id.
         */
        override fun onAdDisplayed(ad: MaxAd) {
            if (firstDisplay) {
                firstDisplay = false

                logEvent("${StringFog.decrypt("")}$ad")
                trackBannerAd(ad)
                trackRevenue(ad)
                callback.onShown(extras)
                MediationReporter.reportClick(ad, trackingId!!)
            } else {
                logEvent("${StringFog.decrypt("")}$ad")
                trackBannerAd(ad)
                trackRevenue(ad)
                callback.onShown(extras)
                MediationReporter.reportClick(ad, trackingId!!)
            }
        }

        override fun onAdExpanded(ad: MaxAd) {
            logEvent("${StringFog.decrypt("")}$ad")
            callback.onExpanded(ad)
        }

        /**
         * The ad is nullable because destroyAds also calls this directly with bannerAd.
         */
        override fun onAdHidden(ad: MaxAd?) {
            logEvent("${StringFog.decrypt("")}$ad")
            bannerVisible = false
            ad?.let { trackBannerAd(it) }
            callback.onClosed()
        }

        /**
         * A banner failure is reported once, and this listener never schedules a retry.
         */
        override fun onAdLoadFailed(adUnitId: String, e: MaxError) {
            logEvent("${StringFog.decrypt("")}${e.message}")
            if (!errorReported) {
                val error = convertError(e)
                logEvent("${StringFog.decrypt("")}$error")
                callback.onLoadFailed(error)
                errorReported = true
            }
        }
        /**
         * The first load is always reported. Later loads are refresh results: they are reported
         * once the banner has been displayed at least once, and only logged if a refresh lands
         * before the first display. For example, load, refresh, display, refresh gives onLoaded, a
         * log only, onShown, then onLoaded.
         */
        override fun onAdLoaded(ad: MaxAd) {
            if (initialLoad) {
                logEvent("${StringFog.decrypt("")}$ad")
                trackBannerAd(ad)
                callback.onLoaded(bannerView!!, extras)
            } else if (!firstDisplay) {
                logEvent("${StringFog.decrypt("")}$ad")
                trackBannerAd(ad)
                callback.onLoaded(bannerView!!, extras)
            } else {
                logEvent("${StringFog.decrypt("")}$ad")
            }
            initialLoad = false
        }
    }

    /**
     * Creates a MaxAdView for the placement, full width and as tall as the banner_height dimension
     * (0 if resources are unavailable), and starts loading it; the view stays unattached until
     * showBanner.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun loadBanner(config: AdUnit, activity: Activity, callback: NativeAdCallback) {
        val placement = config.placementId() ?: ""
        val extras = Bundle()
        extras.putString(StringFog.decrypt(""), config.adUnitId)
        extras.putString(StringFog.decrypt(""), config.slotId())
        extras.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), placement)

        retryCount = 0

        bannerListener = BannerListener(callback, extras)
        bannerListener?.errorReported = false
        bannerListener?.logEvent("${StringFog.decrypt("")}$activity")
        val sdk = getOrCreateSdk(activity, config)
        bannerView = MaxAdView(placement, sdk, activity)
        val height = activity.resources?.getDimensionPixelSize(R.dimen.banner_height) ?: 0
        // The listener is set before loadAd, so the first load's events are caught.
        bannerView!!.setListener(bannerListener)

        bannerView!!.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
        bannerView!!.loadAd()
        bannerView ?: run {
            logEvent("${StringFog.decrypt("")}")
        }
    }


    /**
     * Showing a splash ad always fails with adUnavailable, matching loadSplashAd.
     */
    override fun showSplashAd(config: AdUnit, activity: Activity, callback: SplashCallback) {
        logEvent("${StringFog.decrypt("")}")
        callback.onShowFailed(ErrorReason.ReasonType.adUnavailable())
    }
    /**
     * Set by each successful native load, together with lastAdKey.
     */
    private var lastLoadTime: Long = 0L
    private var lastAdKey: String = ""
    /**
     * Gates showNative: true after a native load succeeds, false after one fails.
     */
    private var nativeReady: Boolean = false
    /**
     * True while a native ad is on screen; only a new native load clears it.
     */
    private var adShowing: Boolean = false

    /**
     * Initializes the shared SDK and reports 1 for success and 0 for failure. An SDK that is
     * already initialized returns 1 at once, and an empty key or any exception during setup
     * returns 0. Otherwise 1 is sent from initializeSdk's completion lambda, so it may arrive
     * after this method returns.
     */
    override fun initialize(dataSource: AdDataSource, activity: Activity?, callback: AdInitializer.InitCallback) {
        if (sdk != null && sdk!!.isInitialized) {
            callback.onResult(1)
            return
        }
        // The SDK gets an application context, taken from the activity when one is given and from
        // getAppContext() otherwise.
        val context: Context = if (activity != null) activity.applicationContext else getAppContext()
        val applovinkey = (dataSource.params().getString(StringFog.decrypt("")) ?: "")
        if (applovinkey.isEmpty()) {
            logEvent(StringFog.decrypt(""))
            callback.onResult(0)
            return
        }
        try {
            logEvent("${StringFog.decrypt("")}$applovinkey]")
            val settings = AppLovinSdkSettings(context)
            settings.isVerboseLogging = isVerbose()
            sdk = AppLovinSdk.getInstance(applovinkey, settings, context)
            // Mediation provider and user id are set on the instance before initializeSdk is
            // called.
            sdk?.mediationProvider = StringFog.decrypt("")
            sdk?.userIdentifier = ConnectionInfo.getUserId(context)

            AppLovinSdk.initializeSdk(context) { configuration ->
                logEvent("${StringFog.decrypt("")}$configuration${StringFog.decrypt("")}$sdkVersion")
                callback.onResult(1)
            }
        } catch (e: Throwable) {
            logEvent("${StringFog.decrypt("")}${e.message}")
            callback.onResult(0)
        }
        // Runs on the success path and after a caught exception, but not after the early returns.
        logEvent("${StringFog.decrypt("")}$applovinkey]")
    }
    /**
     * Starts a native load into group. It builds the Bundle, resets retries, creates a
     * MaxNativeAdLoader on the shared sdk as it stands, and loads into a new view built from
     * layoutId. It does not go through getOrCreateSdk, so the shared SDK has to be set by
     * initialize or an earlier load.
     */
    override fun loadNative(config: AdUnit, activity: Activity, group: ViewGroup?, layoutId: Int, callback: NativeFlowCallback) {
        val placement = config.placementId() ?: ""
        val extras = Bundle()
        extras.putString(StringFog.decrypt(""), config.adUnitId)
        extras.putString(StringFog.decrypt(""), config.slotId())
        extras.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        extras.putString(StringFog.decrypt(""), placement)

        retryCount = 0
        // Stored now; showNative adds the view to it, and onNativeAdLoaded empties it.
        container = group

        nativeLoader = MaxNativeAdLoader(placement, sdk, activity.applicationContext)
        val listener = NativeListener(callback, extras)
        listener.errorReported = false
        nativeLoader!!.setNativeAdListener(listener)
        nativeLoader!!.loadAd(createNativeAdView(layoutId, activity.applicationContext))
        logEvent("${StringFog.decrypt("")}$placement${StringFog.decrypt("")}$activity")
    }
}
