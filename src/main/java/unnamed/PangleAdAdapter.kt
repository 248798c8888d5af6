/*
 * Initialises the TTAdSdk and drives its full-screen video, app-open and rewarded video ads,
 * turning SDK listener events into the shared callback interfaces; banner and native requests fail
 * at once. Each load method packs the unit id, scene, price string and code id into a Bundle,
 * creates a TTAdNative from the activity, builds an AdSlot from the code id and hands the SDK an
 * inner listener. Because the listeners are inner classes, they write each loaded ad into this
 * adapter's fields, and the show methods read those fields. A show therefore only works after its
 * load has delivered an ad; otherwise the show callback gets onAdError with the default reason.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppOpenAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * PangleAd 适配器，负责初始化 CSJ SDK，并将 SDK 回调转换为统一的广告回调。
 */
class PangleAdAdapter(context: AdapterContext) : AdAdapter(context), InterstitialLoader, SplashLoader, NativeAdLoader, RewardVideoLoader {
    /**
     * Set by FullScreenVideoListener.onFullScreenVideoAdLoad and read by showFullScreenVideoAd;
     * clearAds nulls it.
     */
    private var fullScreenVideoAd: TTFullScreenVideoAd? = null  // 全屏视频广告实例
    /**
     * Holds the listener of the most recent full-screen load; each load replaces it with a fresh
     * instance.
     */
    private var fullScreenListener: FullScreenVideoListener? = null  // 全屏视频广告监听器
    /**
     * Recreated from the activity on every loadAppOpenAd call.
     */
    private var appOpenNative: TTAdNative? = null  // 开屏广告原生加载器
    /**
     * Set by AppOpenListener.onAppOpenAdLoaded; showAppOpenAd fails with onAdError while it is
     * null.
     */
    private var appOpenAd: TTAppOpenAd? = null  // 开屏广告实例
    /**
     * Set by RewardedListener.onRewardVideoAdLoad and read by showRewardVideoAd.
     */
    private var rewardVideoAd: TTRewardVideoAd? = null  // 激励视频广告实例
    private var rewardNative: TTAdNative? = null  // 激励视频广告原生加载器
    private var rewardListener: RewardedListener? = null  // 激励视频广告监听器
    /**
     * Rebuilt on each rewarded load from the code id alone; clearAds leaves it and the listener
     * fields in place.
     */
    private var rewardSlot: AdSlot? = null  // 激励视频广告位
    private var fullScreenNative: TTAdNative? = null  // 全屏视频广告原生加载器
    private var fullScreenSlot: AdSlot? = null  // 全屏视频广告位

    /**
     * 加载全屏视频广告
     */
    override fun loadFullScreenVideoAd(config: AdUnit, activity: Activity, callback: InterstitialCallback) {
        // 1. 提取基础参数
        val codeId = config.codeId ?: ""
        // The same Bundle goes to the listener, which reads these four values back, adds one
        // mapped value and passes it to every lifecycle callback.
        val bundle = Bundle()
        
        // 2. 注入辅助数据到 Bundle
        bundle.putString(StringFog.decrypt(""), config.adUnitId)
        bundle.putString(StringFog.decrypt(""), config.adScene)
        // The cast needs config to be an AdUnitConfig; any other AdUnit throws ClassCastException
        // here, before a loader is created or any callback fires.
        bundle.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        bundle.putString(StringFog.decrypt(""), codeId)
        
        // 3. 创建 SDK 原生加载器
        fullScreenNative = TTAdSdk.getAdManager().createAdNative(activity)
        
        // 4. 构建广告位
        fullScreenSlot = AdSlot.Builder().setCodeId(codeId).build()
        
        // 5. 初始化事件监听
        val listener = FullScreenVideoListener(callback, bundle)
        // Kept in a field so the adapter holds a reference to the listener that will receive this
        // load's result.
        fullScreenListener = listener
        
        // 6. 重置错误标记并执行加载
        listener.setErrorReported(false)
        listener.logEvent(StringFog.decrypt("") + codeId + StringFog.decrypt("") + activity)
        // Copied to a local so the null check and the call below use one reference even though the
        // field is mutable.
        val ttan = fullScreenNative
        if (ttan != null) {
            // The result arrives later through the listener, which stores the ad in
            // fullScreenVideoAd and reports onAdLoaded only once the video is cached.
            ttan.loadFullScreenVideoAd(fullScreenSlot, listener)
        }
    }
    
    /**
     * 清除所有缓存的广告实例和引用
     */
    override fun clearAds() {
        // After this, every show method reports onAdError until a new load delivers an ad; slots
        // and listeners are not cleared.
        this.rewardNative = null
        this.fullScreenNative = null
        this.rewardVideoAd = null
        this.fullScreenVideoAd = null
        this.appOpenNative = null
        this.appOpenAd = null
    }
    
    /**
     * 加载开屏广告
     */
    override fun loadAppOpenAd(config: AdUnit, activity: Activity, callback: SplashCallback) {
        // 1. 提取配置
        val codeId = config.codeId ?: ""
        // Filled the same way as the full-screen bundle, so AppOpenListener can read the values
        // back in its constructor.
        val bundle = Bundle()
        
        // 2. 注入辅助数据
        bundle.putString(StringFog.decrypt(""), config.adUnitId)
        bundle.putString(StringFog.decrypt(""), config.adScene)
        bundle.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        bundle.putString(StringFog.decrypt(""), codeId)
        
        // 3. 创建加载器
        appOpenNative = TTAdSdk.getAdManager().createAdNative(activity)
        
        // 4. 构建广告位
        val slot = AdSlot.Builder().setCodeId(codeId).build()
        
        // 5. 初始化监听并加载
        val listener = AppOpenListener(callback, bundle)
        // Constructing the listener has already fired callback.onAdCreated, so that callback comes
        // before the SDK request starts.
        listener.logEvent(StringFog.decrypt("") + activity)
        val ttan = appOpenNative
        if (ttan != null) {
            ttan.loadAppOpenAd(slot, listener, 3000) // 3000ms 超时
        }
    }

    /**
     * 加载 Banner 广告（PangleAd 不支持，直接返回错误）
     */
    override fun loadBannerAd(config: AdUnit, activity: Activity, callback: NativeAdCallback) {
        log(StringFog.decrypt(""))
        // Reported through onAdError, whereas loadNativeAd uses onAdLoadFailed.
        callback.onAdError(ErrorReason.defaultReason())
    }

    /**
     * 初始化 SDK
     * @param dataSource 广告数据源
     * @param activity Activity 上下文，可为空，用于获取应用上下文
     * @param initCallback 初始化结果回调
     */
    override fun initSdk(
        dataSource: AdDataSource,
        activity: Activity?,
        initCallback: AdapterCallbacks.InitCallback
    ) {
        // 1. 检查是否已经初始化成功
        if (TTAdSdk.isInitSuccess()) {
            // An earlier successful init short-circuits the whole method, so the app id is neither
            // read nor checked again.
            initCallback.onResult(1) // 1 表示成功
            return
        }

        // 2. 提取初始化所需的 AppID
        val appId = dataSource.extras.getString(StringFog.decrypt("")) ?: ""
        if (appId.isEmpty()) {
            log(StringFog.decrypt("")) // 记录 AppID 为空的情况
            initCallback.onResult(0) // 0 表示失败
            return
        }

        // 3. 获取上下文
        val applicationContext: Context = if (activity != null) activity.applicationContext else fallbackContext()

        // 4. 构建 SDK 配置
        val builder = TTAdConfig.Builder()
            .appId(appId)
            .appIcon(resolveAppIcon(applicationContext)) // 获取应用图标资源
            .debugLog(if (isDebugEnabled()) 1 else 0) // 根据调试模式设置日志
            .supportMultiProcess(false) // 关闭多进程支持
            .coppa(0) // 关闭 COPPA（儿童在线隐私保护法）

        // 5. 执行 SDK 初始化
        TTAdSdk.init(applicationContext, builder.build(), object : TTAdSdk.InitCallback {
            // Called by the SDK, possibly after initSdk has returned; only then does initCallback
            // learn the outcome.
            override fun success() {
                // 初始化成功，记录版本号并返回成功
                log(StringFog.decrypt("") + getSdkVersion())
                initCallback.onResult(1)
            }

            override fun fail(i: Int, s: String?) {
                // 初始化失败，返回失败并记录错误码日志
                initCallback.onResult(0)
                log(StringFog.decrypt("") + i + StringFog.decrypt("") + s + StringFog.decrypt("") + getSdkVersion())
            }
        })

        // 6. 记录初始化开始
        log(StringFog.decrypt("") + appId + "]")
    }

    /**
     * 展示开屏广告
     */
    override fun showAppOpenAd(config: AdUnit, activity: Activity, callback: SplashCallback) {
        val codeId = config.codeId ?: ""
        val adUnitId = config.adUnitId
        log("[" + (adUnitId ?: "") + StringFog.decrypt("") + codeId + StringFog.decrypt(""))
        log(StringFog.decrypt(""))
        // Only the error path uses this callback; shown, clicked and dismissed events go to the
        // callback given to loadAppOpenAd, through the listener attached at load time.
        if (appOpenAd == null) callback.onAdError(ErrorReason.defaultReason()) else appOpenAd?.showAppOpenAd(activity)
    }

    /**
     * 加载激励视频广告
     */
    override fun loadRewardVideoAd(config: AdUnit, activity: Activity, callback: RewardCallback) {
        // 1. 解析基础参数
        val codeId = config.codeId ?: ""
        // Bundle layout matches the other load methods so RewardedListener reads the same values.
        val bundle = Bundle()
        
        // 2. 注入上下文
        bundle.putString(StringFog.decrypt(""), config.adUnitId)
        bundle.putString(StringFog.decrypt(""), config.adScene)
        bundle.putString(StringFog.decrypt(""), (config as AdUnitConfig).priceStr)
        bundle.putString(StringFog.decrypt(""), codeId)
        
        // 3. 构建加载器
        rewardNative = TTAdSdk.getAdManager().createAdNative(activity)
        rewardSlot = AdSlot.Builder().setCodeId(codeId).build()
        
        // 4. 配置监听并启动加载
        rewardListener = RewardedListener(callback, bundle)
        rewardListener?.setErrorReported(false)
        rewardListener?.logEvent(StringFog.decrypt("") + activity)
        // The safe calls mean that if rewardNative were null, nothing is loaded and no callback
        // fires.
        rewardNative?.loadRewardVideoAd(rewardSlot, rewardListener)
    }

    /**
     * 展示全屏视频广告
     */
    override fun showFullScreenVideoAd(config: AdUnit, activity: Activity, callback: InterstitialCallback) {
        val codeId = config.codeId ?: ""
        val adUnitId = config.adUnitId ?: ""
        
        // 定义由于实例丢失导致的默认处理逻辑
        val run = {
            log("[" + adUnitId + StringFog.decrypt(""))
            callback.onAdError(ErrorReason.defaultReason())
        }
        
        log("[" + adUnitId + StringFog.decrypt("") + codeId + StringFog.decrypt(""))
        log(StringFog.decrypt(""))
        
        // Shown, clicked and closed events go to the InterstitialCallback given at load time,
        // through the listener attached in onFullScreenVideoCached.
        if (fullScreenVideoAd == null) run.invoke() else fullScreenVideoAd?.showFullScreenVideoAd(activity)
    }

    /**
     * 展示激励视频广告
     */
    override fun showRewardVideoAd(config: AdUnit, activity: Activity, callback: RewardCallback) {
        val codeId = config.codeId ?: ""
        val adUnitId = config.adUnitId
        log("[" + (adUnitId ?: "") + StringFog.decrypt("") + codeId + StringFog.decrypt(""))
        logRequest(config)
        // A null ad means no onRewardVideoAdLoad has arrived since the last clearAds.
        if (rewardVideoAd == null) {
            log(StringFog.decrypt(""))
            callback.onAdError(ErrorReason.defaultReason())
        } else {
            rewardVideoAd?.showRewardVideoAd(activity)
        }
    }

    /**
     * 获取 SDK 版本
     */
    fun getSdkVersion(): String {
        // Read from the SDK ad manager; the init success and failure logs include it.
        return TTAdSdk.getAdManager().sdkVersion
    }

    /**
     * 加载原生广告（PangleAd 不支持，直接返回错误）
     */
    override fun loadNativeAd(config: AdUnit, activity: Activity, callback: NativeAdCallback, group: ViewGroup?) {
        log(StringFog.decrypt(""))
        // The request fails at once through onAdLoadFailed, and the group argument is ignored.
        callback.onAdLoadFailed(ErrorReason.defaultReason())
    }

    /**
     * 开屏广告监听器
     */
    inner class AppOpenListener(private val callback: SplashCallback, private val extras: Bundle) : TTAdNative.AppOpenAdListener {
        private var errorReported = false // 是否已报告错误
        private val appId: String?
        private val codeId: String?
        private val placementId: String?
        private val sdkLabel: String?

        init {
            // Reads back the values the load method put into the bundle.
            appId = extras.getString(StringFog.decrypt(""))
            sdkLabel = extras.getString(StringFog.decrypt(""))
            placementId = extras.getString(StringFog.decrypt(""))
            codeId = extras.getString(StringFog.decrypt(""))
            
            // 将映射值注入 Bundle 后通知回调
            extras.putString(StringFog.decrypt(""), ConfigLists.getMapValue(codeId!!))
            callback.onAdCreated(extras)
        }

        fun logEvent(s: String) {
            // Each message carries the bundle values and the app-open format type, so log lines
            // can be linked to one request.
            log("[" + sdkLabel + StringFog.decrypt("") + appId + StringFog.decrypt("") + AdFormat.AdFormatType.appOpen() + StringFog.decrypt("") + codeId + StringFog.decrypt("") + s)
        }

        override fun onError(i: Int, s: String) {
            // The flag has no setter here, so each AppOpenListener reports at most one
            // onAdLoadFailed, however many errors the SDK sends.
            if (!this.errorReported) {
                val error = ErrorReason(i, s)
                logEvent(StringFog.decrypt("") + error)
                callback.onAdLoadFailed(error)
                this.errorReported = true
            }
        }

        /**
         * onAdLoaded is reported before the interaction listener is attached, all within this
         * callback.
         */
        override fun onAppOpenAdLoaded(ad: TTAppOpenAd) {
            appOpenAd = ad
            logEvent(StringFog.decrypt("") + appOpenAd)
            callback.onAdLoaded(extras)
            appOpenAd?.setOpenAdInteractionListener(object : TTAppOpenAd.AppOpenAdInteractionListener {
                // Both skip and the countdown reaching zero route here, so either one is reported
                // as onAdDismissed.
                private fun dismiss() {
                    callback.onAdDismissed()
                }

                override fun onAdShow() {
                    logEvent(StringFog.decrypt("") + ad)
                    callback.onAdShown(extras)
                }

                override fun onAdClicked() {
                    logEvent(StringFog.decrypt("") + ad)
                    callback.onAdClicked()
                }

                override fun onAdSkip() {
                    logEvent(StringFog.decrypt("") + ad)
                    dismiss()
                }

                override fun onAdCountdownToZero() {
                    logEvent(StringFog.decrypt(""))
                    dismiss()
                }
            })
        }
    }

    /**
     * 全屏视频广告监听器
     */
    inner class FullScreenVideoListener(private val callback: InterstitialCallback, private val extras: Bundle) : TTAdNative.FullScreenVideoAdListener {
        private var errorReported = false // 错误报告标记
        private val appId: String?
        private val codeId: String?
        private val placementId: String?
        private val sdkLabel: String?

        init {
            appId = extras.getString(StringFog.decrypt(""))
            codeId = extras.getString(StringFog.decrypt(""))
            placementId = extras.getString(StringFog.decrypt(""))
            sdkLabel = extras.getString(StringFog.decrypt(""))
            // Here the !! is on sdkLabel, so a null value in that bundle slot throws before
            // onAdCreated.
            extras.putString(StringFog.decrypt(""), ConfigLists.getMapValue(sdkLabel!!))
            callback.onAdCreated(extras)
        }

        fun logEvent(s: String) {
            log("[" + codeId + StringFog.decrypt("") + appId + StringFog.decrypt("") + AdFormat.AdFormatType.fullScreenVideo() + StringFog.decrypt("") + sdkLabel + StringFog.decrypt("") + s)
        }

        /**
         * ErrorMapper.mapError decides the route by its second value: 1 sends onAdError with the
         * mapped message, 0 sends a single onAdLoadFailed with the raw message, and any other
         * value, say 2, is only logged.
         */
        override fun onError(i: Int, s: String) {
            logEvent(StringFog.decrypt("") + s)
            val pair = ErrorMapper.mapError(i)
            val intValue = pair.second
            if (intValue != 0) {
                if (intValue == 1) {
                    logEvent(StringFog.decrypt("") + pair.first)
                    callback.onAdError(ErrorReason(i, pair.first))
                }
            } else if (!this.errorReported) {
                val error = ErrorReason(i, s)
                logEvent(StringFog.decrypt("") + error)
                callback.onAdLoadFailed(error)
                this.errorReported = true
            }
        }

        /**
         * Lets loadFullScreenVideoAd reset the once-only load-failure flag before starting a
         * request.
         */
        fun setErrorReported(z: Boolean) {
            this.errorReported = z
        }

        /**
         * The ad, possibly null, is stored at once, but onAdLoaded waits for
         * onFullScreenVideoCached, so a show in between could still find an ad.
         */
        override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
            fullScreenVideoAd = ad
            logEvent(StringFog.decrypt("") + fullScreenVideoAd)
        }

        /**
         * Loaded is reported only when the video is cached; until then, no interaction listener is
         * attached to the ad.
         */
        override fun onFullScreenVideoCached() {
            logEvent(StringFog.decrypt("") + fullScreenVideoAd)
            callback.onAdLoaded(extras)
            fullScreenVideoAd?.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                override fun onAdShow() {
                    logEvent(StringFog.decrypt("") + fullScreenVideoAd + StringFog.decrypt("") + callback)
                    callback.onAdShown(extras)
                }

                override fun onAdVideoBarClick() {
                    logEvent(StringFog.decrypt("") + fullScreenVideoAd)
                    callback.onAdBarClick()
                }

                override fun onAdClose() {
                    logEvent(StringFog.decrypt("") + fullScreenVideoAd)
                    callback.onAdClosed()
                }

                // Completion and skip are only logged; neither reaches the callback.
                override fun onVideoComplete() {
                    logEvent(StringFog.decrypt("") + fullScreenVideoAd)
                }

                override fun onSkippedVideo() {
                    logEvent(StringFog.decrypt("") + fullScreenVideoAd)
                }
            })
        }
    }

    /**
     * 激励视频广告监听器
     */
    inner class RewardedListener(private val callback: RewardCallback, private val extras: Bundle) : TTAdNative.RewardVideoAdListener {
        private val appId: String?
        private val codeId: String?
        private val placementId: String?
        private val sdkLabel: String?
        private var errorReported = false // 错误报告标记
        /**
         * Both guards use compareAndSet, so a repeated SDK event still yields at most one reward
         * and one close per listener.
         */
        val rewardGuard = AtomicBoolean(false) // 奖励发放守护
        val closeGuard = AtomicBoolean(false) // 关闭回调守护

        init {
            placementId = extras.getString(StringFog.decrypt(""))
            appId = extras.getString(StringFog.decrypt(""))
            codeId = extras.getString(StringFog.decrypt(""))
            sdkLabel = extras.getString(StringFog.decrypt(""))
            extras.putString(StringFog.decrypt(""), ConfigLists.getMapValue(sdkLabel!!))
            callback.onAdCreated(extras)
            rewardGuard.set(false)
            closeGuard.set(false)
        }

        fun logEvent(s: String) {
            log("[" + appId + StringFog.decrypt("") + placementId + StringFog.decrypt("") + AdFormat.AdFormatType.rewardVideo() + StringFog.decrypt("") + sdkLabel + StringFog.decrypt("") + s)
        }

        /**
         * Same mapping as the full-screen listener, except that values other than 0 and 1 log one
         * extra line.
         */
        override fun onError(i: Int, s: String) {
            val pair = ErrorMapper.mapError(i)
            logEvent(StringFog.decrypt("") + s)
            val intValue = pair.second
            if (intValue != 0) {
                if (intValue != 1) {
                    logEvent(StringFog.decrypt(""))
                } else {
                    logEvent(StringFog.decrypt("") + pair.first)
                    callback.onAdError(ErrorReason(i, pair.first))
                }
            } else if (!this.errorReported) {
                val error = ErrorReason(i, s)
                logEvent(StringFog.decrypt("") + error)
                callback.onAdLoadFailed(error)
                this.errorReported = true
            }
        }

        fun setErrorReported(z: Boolean) {
            this.errorReported = z
        }

        /**
         * Unlike the full-screen path, loaded is reported here when the ad arrives, not when it is
         * cached, after the interaction listener is attached.
         */
        override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
            rewardVideoAd = ad
            logEvent(StringFog.decrypt("") + codeId + " " + rewardVideoAd)
            rewardVideoAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                private fun closeOnce() {
                    // The first onAdClose wins the compareAndSet; later ones from the same load
                    // are dropped.
                    if (closeGuard.compareAndSet(false, true)) {
                        callback.onAdClosed()
                    }
                }

                private fun rewardOnce(ad: TTRewardVideoAd?, reward: RewardItem) {
                    if (rewardGuard.compareAndSet(false, true)) {
                        callback.onAdRewarded(reward)
                    }
                }

                override fun onAdShow() {
                    logEvent(StringFog.decrypt("") + codeId + " " + rewardVideoAd)
                    callback.onAdShown(extras)
                }

                override fun onAdVideoBarClick() {
                    logEvent(StringFog.decrypt("") + rewardVideoAd)
                    callback.onAdBarClick()
                }

                override fun onAdClose() {
                    logEvent(StringFog.decrypt("") + rewardVideoAd)
                    closeOnce()
                }

                override fun onVideoComplete() {
                    logEvent(StringFog.decrypt("") + rewardVideoAd)
                }

                override fun onVideoError() {
                    logEvent(StringFog.decrypt(""))
                    // A playback error is reported as onAdError with code 0, separate from load
                    // failures, and the close and reward guards are left unchanged.
                    callback.onAdError(ErrorReason(0, StringFog.decrypt("")))
                }

                override fun onRewardVerify(
                    rewardVerify: Boolean,
                    rewardAmount: Int,
                    rewardName: String,
                    errorCode: Int,
                    errorMessage: String
                ) {
                    // The reward is built even when unverified; errorCode and errorMessage are
                    // only received, never forwarded.
                    val reward = AdReward(rewardAmount, rewardName)
                    logEvent(StringFog.decrypt("") + reward + " " + rewardVideoAd)
                    // Only a verified reward reaches rewardOnce, and its guard passes just the
                    // first one to onAdRewarded.
                    if (rewardVerify) rewardOnce(rewardVideoAd, reward)
                }

                override fun onSkippedVideo() {
                    logEvent(StringFog.decrypt("") + rewardVideoAd)
                }
            })
            // Called after the interaction listener is set, so events from an immediate show are
            // not missed.
            callback.onAdLoaded(extras)
        }

        override fun onRewardVideoCached() {
            // Caching is only logged, because loaded was already reported in onRewardVideoAdLoad.
            logEvent(StringFog.decrypt("") + rewardVideoAd)
        }
    }
}
