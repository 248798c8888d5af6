/*
 * Loads and shows ads for a single placement and format, and turns the ad callbacks into observer
 * calls and tracked events. load() binds the container, stores the extras and reports the request.
 * It then either jumps to tryShow() or goes through onActivityReady(), which starts a refreshing
 * or a plain ad on the AdRefreshManager. All ad callbacks arrive at the one lazily built
 * AdEventListener, an inner class that reads and resets the controller's flags. The flag requested
 * marks a load still waiting for its result, and showing blocks a second start. containerAttached
 * chooses between the caller's container and the AdPreloader path.
 */
package unnamed

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.core.cache.StringFog

/**
 * 广告加载与展示控制器。
 *
 * 负责绑定展示容器、设置 SDK 扩展参数、上报请求事件，
 * 并通过 [AdRefreshManager] 发起广告加载与展示。
 */
class AdShowController(
    placement: String,
    format: AdFormat,
    networkName: String,
    logger: AdLog,
) : ListenerRegistry(placement, format, networkName, logger) {

    // ── 广告展示容器（调用方可传入） ──

    private var adContainer: ViewGroup? = null
    /**
     * Created only on the first load() made without a container, then reused by later loads. The
     * listener hooked to it is set once, at creation.
     */
    private var interstitialLoader: AdPreloader? = null
    /**
     * True exactly when setContainer last received a non-null view. Every branch that involves the
     * preloader, in both load() and the callbacks, is gated on this flag being false.
     */
    private var containerAttached = false

    // ── 内部状态标志 ──

    /** 标记当前是否正在展示/准备展示广告，防止重复请求 */
    private var showing = false
    /** 标记是否已提交广告请求，用于回调分发控制 */
    private var requested = false

    // ── 刷新式展示参数 ──
    private var refreshContainer: ViewGroup? = null
    /**
     * This helper is shared by every path. It holds requestState, whose extras are updated here
     * and whose state is handed to failure callbacks. It also starts, shows and refreshes ads, and
     * turns refreshing on or off.
     */
    private val adHelper = AdRefreshManager(this,logger)
    /**
     * Passed as the index to startRefreshingAd. It stays -1 because nothing in this class assigns
     * it.
     */
    private var refreshIndex = -1
    /**
     * Built once, on first use, under a lock. Being an inner-class instance, it reads and writes
     * showing, requested and containerAttached on this controller.
     */
    private val listener: AdEventListener by lazy (LazyThreadSafetyMode.SYNCHRONIZED){ AdEventListener(logger) }

    /**
     * 尝试展示广告（公开方法）。
     *
     * 流程：
     * 1. 将 [containerView] 绑定到内部
     * 2. 设置 SDK 扩展参数，未提交请求时上报事件
     * 3. 确定 Activity，通过 [AdRefreshManager] 委托展示
     *
     * @param activity  用于展示广告的 Activity
     * @param extras    SDK 扩展参数 Map
     * @param containerView 广告容器 ViewGroup 可选
     * @return            `true` 表示广告展示已发起
     */
    fun tryShow(activity: Activity?, extras: Map<String, Any?>? = null, containerView: ViewGroup? = null): Boolean {
        AdLog.log("[" + placement + StringFog.decrypt(""))
        // Any earlier container is replaced. Passing no container clears both container fields and
        // sets containerAttached to false.
        setContainer(containerView)

        // 设置 SDK 扩展参数
        if (extras != null) {
            // Extras are only overwritten when non-null, so a call without extras keeps whatever
            // an earlier call stored in requestState.
            adHelper.requestState.extras = extras
            AdLog.log(StringFog.decrypt("") + MapFormatter.format(extras))
        } else {
            AdLog.log(StringFog.decrypt(""))
        }

        // 上报展示请求事件
        if (!requested) {
            // A request event goes out here only when no load is outstanding. A load() that
            // reaches tryShow through pre-open has already reported it and set requested, so the
            // event is not sent twice.
            val isPreOpen = AdConfigChecker.isPreOpen(placement)
            AdEventReporter.trackRequestEvent(
                StringFog.decrypt(""),
                AdEventReporter.createBasicEvent(placement, format)
                    .putInt(StringFog.decrypt(""), if (isPreOpen) 1 else 0)
                    .build(),
                extras,
            )
        }

        // When no activity is given, it falls back to the logger's current activity. If that is
        // also null, nothing is shown and false is returned.
        val currentActivity = activity ?: logger.currentActivity()

        return if (currentActivity != null) {
            // The result of tryShowAd is returned as-is.
            adHelper.tryShowAd(placement, currentActivity, listener,containerView)
        } else {
            false
        }
    }
    /**
     * 设置调用方自定义的广告展示容器
     */
    fun setContainer(view: ViewGroup?) {
        // The same view serves both the plain show path and the refreshing path.
        adContainer = view
        refreshContainer = view
        containerAttached = view != null
    }

    /** Loads and shows as soon as loaded (see [load]). */
    fun report(activity: Activity?, extras: Map<String, Any?>? = null) = load(activity, extras)

    /** Shows a loaded ad (see [tryShow]). */
    fun check(activity: Activity?, extras: Map<String, Any?>? = null): Boolean = tryShow(activity, extras)

    /**
     * 加载广告（公开方法）。
     *
     * 流程：
     * 1. 绑定容器并设置 SDK 扩展参数
     * 2. 上报加载请求事件
     * 3. 预开启时直接调用 [tryShow]；否则校验 Activity，
     *    未绑定容器时启动预加载器，最后调用 [onActivityReady]
     *
     * @param activity  当前 Activity
     * @param extras    SDK 扩展参数 Map（可空）
     * @param containerView 广告容器 ViewGroup（可空）
     */
    fun load(
        activity: Activity?,
        extras: Map<String, Any?>? = null,
        containerView: ViewGroup? = null,
    ) {


        AdLog.log("[" + placement + StringFog.decrypt(""))
        // This has the same setup as tryShow, so a later tryShow from the impression callback sees
        // the same container and extras.
        setContainer(containerView)
        // 设置 SDK 扩展参数
        if (extras != null) {
            adHelper.requestState.extras = extras
            AdLog.log(StringFog.decrypt("") + MapFormatter.format(extras))
        } else {
            AdLog.log(StringFog.decrypt(""))
        }

        // This is set before any check. Every way out must clear it: the invalid-activity branch,
        // the preloader result, or onAdSuccess or onAdError. Until it is cleared, failures are
        // reported twice and impressions trigger another tryShow.
        requested = true

        val isPreOpen = AdConfigChecker.isPreOpen(placement)

        AdEventReporter.trackRequestEvent(
            StringFog.decrypt(""),
            AdEventReporter.createBasicEvent(placement, format)
                .putInt(StringFog.decrypt(""), if (isPreOpen) 1 else 0)
                .build(),
            extras,
        )

        // With pre-open, the activity check and the preloader are skipped. For example, load with
        // pre-open leads to requested = true, one request event at the previous call, and then
        // tryShow, which skips its own event.
        if(isPreOpen){
            tryShow(activity,extras,containerView)
            return
        }else{
            // On an invalid activity, requested is cleared first, so the listener's failure
            // handler skips its extra report. The listener also resets showing. The failure
            // carries an empty ad unit id and error11011.
            if(!ActivityValidator.isValid(activity)){
                requested = false
                listener.onAdShowFailed("",adHelper.requestState,ErrorCode.error11011)
                return
            }
            // The preloader is only used when there is no caller container. It is started on every
            // such load, not only the first.
            if (!containerAttached) {
                if(interstitialLoader == null){
                    interstitialLoader = AdPreloader.create(activity!!)
                    interstitialLoader?.setListener(object : AdPreloader.PreloadListener {
                        /**
                         * 预加载回调处理。
                         * @param code 为 0 时按展示失败回调监听器；无论结果如何都会重置请求标志
                         */
                        override fun onResult(code: Int, error: Described?) {
                            // A result code of 0 is reported as a show failure with error11008.
                            // Because requested is still true at that point, the failure handler
                            // sends both failure events. Only after that is the flag cleared.
                            if(code == 0) {
                                listener.onAdShowFailed("", adHelper.requestState, ErrorCode.error11008)
                            }
                            requested = false
                        }
                    })
                }
                interstitialLoader?.start()
            }
        }
        // Without pre-open, this runs after the activity check and after the preloader is started.
        onActivityReady(activity)
    }

    /**
     * Activity 就绪时执行真正的广告加载或展示逻辑。
     *
     * 流程：
     * 1. 正在展示或预开启时直接返回
     * 2. 检查 Activity 是否有效
     * 3. 按广告格式选择刷新式展示或普通展示
     */
    override fun onActivityReady(activity: Activity?) {
        // The base class runs its own handling first, even when this method then returns early
        // because an ad is showing.
        super.onActivityReady(activity)
        // The showing guard comes before the pre-open check. A second call while an ad is active
        // therefore only logs and does nothing else.
        if(showing){
            AdLog.log(StringFog.decrypt(""))
            return
        }
        AdLog.log("[" + placement + StringFog.decrypt(""))
        val isPreOpen = AdConfigChecker.isPreOpen(placement)
        // Pre-open placements are started through tryShow in load(), so nothing is started here.
        if(isPreOpen){
            return
        }

        val currentActivity = activity ?: logger.currentActivity()

        // The validity check runs on the argument as passed. currentActivity is only used below,
        // to start the ad.
        if (!ActivityValidator.isValid(activity)) {
            listener.onAdShowFailed("", adHelper.requestState, ErrorCode.error11011)
            return
        }

        if (currentActivity != null) {
            // showing is set just before the start call. It is cleared again only by the
            // listener's failure, close, error and impression callbacks.
            showing = true
            // A format counts as refreshable when its value string contains the refreshable
            // format's value. Such formats start a refreshing ad in refreshContainer at
            // refreshIndex; all other formats use a plain start without a container.
            if(format.value.contains(AdFormat.AdFormatType.refreshableFormat().value)){
                adHelper.startRefreshingAd(
                    placement = placement,
                    adFormat = format,
                    activity = currentActivity,
                    adContainer = refreshContainer,
                    index = refreshIndex,
                    adListener =  listener,
                )
            }else{
                adHelper.startAd(placement, format, currentActivity, listener)
            }


        }
    }

    // ═══════════════════════════  监听器  ═══════════════════════════

    /** 监听器基类，将底层广告回调转发给已注册的观察者 */
    open inner class AdListenerBase : ListenerAdapter()

    /**
     * 广告事件实际处理器。
     *
     * 职责：
     * - 将底层广告回调转发给已注册的观察者
     * - 广告关闭/失败/展示完成后重置 [showing] 标志
     * - 在 [onAdImpression] 中若已提交请求则再次发起展示
     * - 上报广告生命周期事件（展示/点击/奖励/关闭/错误）
     */
    inner class AdEventListener(private val logger: AdLog) :
        AdListenerBase() {

        /**
         * 广告加载完成回调 — 将事件转发给对应格式的所有扩展观察者。
         */
        override fun onAdReady(adUnitId: String, meta: AdRequest) {
            // Observers are looked up by the format carried in the callback's request, not by this
            // controller's format. A null lookup is logged and nothing is forwarded.
            val observers = getItems(meta.adFormat)

            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {
                    // Only ExtendedAdObserver has a ready callback. Other observers are logged and
                    // skipped.
                    when (observer) {
                        is ExtendedAdObserver -> {
                            observer.onAdReady(meta, adUnitId)
                        }
                        else -> {
                            AdLog.log(StringFog.decrypt("") + adUnitId + StringFog.decrypt("") + observer)
                        }
                    }
                }
            }
        }

        /**
         * 广告展示成功 — 开启刷新、重置请求标志并将事件转发给所有观察者，上报事件。
         */
        override fun onAdSuccess(adUnitId: String, meta: AdRequest) {
            // Refreshing is turned on at success and off at close and error. Success also ends the
            // outstanding load, so a later impression does not trigger another tryShow.
            adHelper.setRefreshEnabled(true)
            requested = false

            val observers = getItems(meta.adFormat)

            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {
                    observer.onAdSuccess(meta, adUnitId)
                }
            }

            AdEventReporter.trackRequestEvent(
                action = StringFog.decrypt(""),
                event = AdEventReporter.createAdShowEvent(adUnitId, meta)
                    .putDuration(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(
                            adUnitId = meta.adUnitId,
                            distributeType = StringFog.decrypt("")
                        )
                    )
                    .build(),
                extras = meta.extras
            )

            // Without a caller container, the preloader is told that the ad has finished. Failures
            // go to onAdFailed instead.
            if(!containerAttached)interstitialLoader?.onAdFinished()

        }

        /**
         * 广告展示失败 — 上报失败事件，转发给观察者并重置 [showing]。
         */
        override fun onAdShowFailed(adUnitId: String, meta: AdRequest, error: Described) {
            // This event is always sent and carries the error code and label along with the
            // duration.
            AdEventReporter.trackRequestEvent(
                action = StringFog.decrypt(""),
                event = AdEventReporter.createAdShowEvent(adUnitId, meta)
                    .putInt(StringFog.decrypt(""), error.code)
                    .putString(StringFog.decrypt(""), error.label)
                    .putDuration(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(
                            adUnitId = meta.adUnitId,
                            distributeType = StringFog.decrypt("")
                        )
                    )
                    .build(),
                extras = meta.extras
            )

            // 已提交请求时额外上报一次
            if (requested) {
                // A second event with a different action goes out only while a load is
                // outstanding. A preloader result of 0 therefore produces two failure events,
                // while a failure after success produces one.
                AdEventReporter.trackRequestEvent(
                    action = StringFog.decrypt(""),
                    event = AdEventReporter.createAdShowEvent(adUnitId, meta)
                        .putInt(StringFog.decrypt(""), error.code)
                        .putString(StringFog.decrypt(""), error.label)
                        .putDuration(
                            StringFog.decrypt(""),
                            AdEventReporter.getDuration(
                                adUnitId = meta.adUnitId,
                                distributeType = StringFog.decrypt("")
                            )
                        )
                        .build(),
                    extras = meta.extras
                )
            }

            val observers = getItems(meta.adFormat)

            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {
                    observer.onAdShowFailed(meta, error, adUnitId)
                }
            }
            // The preloader learns of the failure only on the no-container path. This happens
            // after the observers are told.
            if(!containerAttached)interstitialLoader?.onAdFailed(error)
            // The reset happens last, so observers still see showing as true while they handle the
            // failure.
            showing = false

        }

        /**
         * 广告开始展示 — 将事件转发给扩展观察者。
         */
        override fun onAdShown(adUnitId: String, meta: AdRequest) {


            val observers = getItems(meta.adFormat)

            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {

                    when (observer) {
                        is ExtendedAdObserver -> {
                            observer.onAdShown(meta, adUnitId)
                        }
                        else -> {
                            AdLog.log(StringFog.decrypt("") + adUnitId + StringFog.decrypt("") + observer)
                        }
                    }
                }
            }
        }

        /**
         * 广告被用户关闭 — 关闭刷新，转发给观察者，上报关闭事件并重置 [showing]。
         */
        override fun onAdClosed(adUnitId: String, meta: AdRequest) {
            // Refreshing is stopped before observers are told. This callback does not change
            // requested.
            adHelper.setRefreshEnabled(false)
            val observers = getItems(meta.adFormat)
            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {
                    observer.onAdClosed(meta, adUnitId)
                }
            }
            // The preloader is told the ad has finished, the same as on success.
            if(!containerAttached)interstitialLoader?.onAdFinished()


            AdEventReporter.trackRequestEvent(
                action = StringFog.decrypt(""),
                event = AdEventReporter.createAdShowEvent(adUnitId, meta)
                    .putDuration(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(
                            adUnitId = meta.adUnitId,
                            distributeType = StringFog.decrypt("")
                        )
                    )
                    .build(),
                extras = meta.extras
            )
            // Clearing this lets the next onActivityReady start a new ad.
            showing = false

        }

        /**
         * 广告奖励发放 — 上报奖励事件并转发给扩展观察者。
         */
        override fun onAdRewarded(adUnitId: String, meta: AdRequest, reward: AdImpression) {


            // The reward event is reported before observers are told. Only ExtendedAdObserver
            // instances receive the reward object.
            AdEventReporter.trackRequestEvent(
                action = StringFog.decrypt(""),
                event = AdEventReporter.createAdShowEvent(adUnitId, meta)
                    .putDuration(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(
                            adUnitId = meta.adUnitId,
                            distributeType = StringFog.decrypt("")
                        )
                    )
                    .build(),
                extras = meta.extras
            )

            val observers = getItems(meta.adFormat)
            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {
                    when (observer) {
                        is ExtendedAdObserver -> {
                            AdLog.log(StringFog.decrypt("") + adUnitId + StringFog.decrypt("") + observer)
                            observer.onAdRewarded(meta, reward, adUnitId)
                        }
                        else -> {
                            AdLog.log(StringFog.decrypt("") + adUnitId + StringFog.decrypt("") + observer)
                        }
                    }
                }
            }
        }

        /**
         * 广告加载/展示异常 — 关闭刷新、重置请求标志，转发给观察者并上报错误事件。
         */
        override fun onAdError(adUnitId: String, meta: AdRequest, error: Described) {
            // Errors stop refreshing and end the outstanding load. Any later failure therefore
            // produces only one event.
            adHelper.setRefreshEnabled(false)
            requested = false

            val observers = getItems(meta.adFormat)

            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {
                    observer.onAdError(meta, error, adUnitId)
                }
            }

            // Only on the no-container path, the preloader gets the same error object the
            // observers received.
            if(!containerAttached)interstitialLoader?.onAdFailed(error)

            AdEventReporter.trackRequestEvent(
                action = StringFog.decrypt(""),
                event = AdEventReporter.createAdShowEvent(adUnitId, meta)
                    .putInt(StringFog.decrypt(""), error.code)
                    .putString(StringFog.decrypt(""), error.label)
                    .putDuration(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(
                            adUnitId = meta.adUnitId,
                            distributeType = StringFog.decrypt("")
                        )
                    )
                    .build(),
                extras = meta.extras
            )
            // showing is cleared last, after the error event is sent.
            showing = false
        }

        /**
         * 广告展示完成 — 转发给观察者并上报事件；
         * 若已提交请求，则立即调用 [tryShow] 再次发起展示，最后重置 [showing]。
         */
        override fun onAdImpression(adUnitId: String, meta: AdRequest) {


            val observers = getItems(meta.adFormat)

            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {
                    observer.onAdImpression(meta, adUnitId)
                }
            }

            // This is the only event sent through trackEvent, and it carries no extras.
            AdEventReporter.trackEvent(
                action = StringFog.decrypt(""),
                event = AdEventReporter.createAdShowEvent(adUnitId, meta)
                    .putDuration(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(
                            adUnitId = meta.adUnitId,
                            distributeType = StringFog.decrypt("")
                        )
                    )
                    .build()
            )
            AdLog.logAd(StringFog.decrypt("") + requested, meta)
            // While a load is still outstanding, an impression leads straight to another tryShow.
            // The container is passed only when one is attached, and the stored extras are reused.
            // Since requested is true, that tryShow sends no request event.
            if(requested){
                if(containerAttached) tryShow(logger.currentActivity(), meta.extras, adContainer)
                else tryShow(logger.currentActivity(), meta.extras)
            }
            // This is cleared after the repeat tryShow, because that path does not go through the
            // showing guard in onActivityReady.
            showing = false

        }

        /**
         * 广告被点击 — 转发给观察者，上报点击事件。
         */
        override fun onAdClick(adUnitId: String, meta: AdRequest) {

            val observers = getItems(meta.adFormat)
            if (observers == null) {
                AdLog.log(StringFog.decrypt("") + adUnitId)
            } else {
                for (observer in observers) {
                    observer.onAdClick(meta, adUnitId)
                }
            }

            // The click event is sent after all observers have been told.
            AdEventReporter.trackRequestEvent(
                action = StringFog.decrypt(""),
                event = AdEventReporter.createAdShowEvent(adUnitId, meta)
                    .putDuration(
                        StringFog.decrypt(""),
                        AdEventReporter.getDuration(
                            adUnitId = meta.adUnitId,
                            distributeType = StringFog.decrypt("")
                        )
                    )
                    .build(),
                extras = meta.extras
            )
        }
    }
}
