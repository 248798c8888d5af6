/*
 * Holds the behaviour shared by network adapters. Both initialize overloads lead to initSdk with
 * an AdapterCallbacks.InitCallback. destroy falls through destroyAds to clearAds, so a subclass
 * can override at any level. Every log line is prefixed with the runtime class name, and
 * BaseAdapter adds the container check for banners.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

/**
 * One ad network. AdController starts its SDK with [initialize] (result 1 = ready, 0 = failed),
 * loads and shows through the loader interfaces the adapter implements, and ends with [destroy].
 */
abstract class AdAdapter(context: AdapterContext) {

    private val adLog: AdLog = context.getAdLog()

    /**
     * The cast makes this call pick the AdInitializer overload rather than this one, which would
     * otherwise call itself without end.
     */
    open fun initialize(dataSource: AdDataSource, activity: Activity?, callback: AdapterCallbacks.InitCallback) =
        initialize(dataSource, activity, callback as AdInitializer.InitCallback)

    /**
     * A callback that already is an AdapterCallbacks.InitCallback is passed on as it is; any other
     * is wrapped so that its onResult receives the init result.
     */
    open fun initialize(dataSource: AdDataSource, activity: Activity?, callback: AdInitializer.InitCallback) =
        initSdk(
            dataSource,
            activity,
            callback as? AdapterCallbacks.InitCallback ?: AdapterCallbacks.InitCallback { callback.onResult(it) }
        )

    /** Starts the network's SDK; an adapter without one reports failure. */
    open fun initSdk(dataSource: AdDataSource, activity: Activity?, callback: AdapterCallbacks.InitCallback) {
        log("no SDK start for this network")
        // 0 is the failure result, so a network without an SDK start never counts as ready.
        callback.onInit(0)
    }

    open fun destroy() = destroyAds()

    open fun destroyAds() = clearAds()

    /** Drops the loaded ads. */
    open fun clearAds() {
        log("ads cleared")
    }

    fun log(message: String) {
        // Uses the runtime subclass name, so a subclass named SomeAdapter logs '[SomeAdapter] ads
        // cleared'.
        adLog.log("[${javaClass.simpleName}] $message")
    }

    fun logEvent(message: String) = log(message)

    /** The application context, for SDK calls made without an Activity. */
    fun getAppContext(): Context = AdLog.getContext()

    fun fallbackContext(): Context = getAppContext()

    fun isVerbose(): Boolean = adLog.isDebug()

    fun isDebugEnabled(): Boolean = adLog.isDebug()

    fun beforeShow(config: AdUnit) {
        log("show ${config.adUnitId} (network unit ${config.getValue()})")
    }

    /** Whether the unit names a network unit that a rewarded ad can be shown from. */
    fun isRewardReady(config: AdUnit): Boolean {
        // Only the unit's value is checked, and the network's SDK is not asked; an empty unit is
        // reported as not ready.
        val ready = config.getValue().isNotEmpty()
        log("rewarded ${config.adUnitId} ready to show: $ready")
        return ready
    }

    fun logRequest(config: AdUnit) {
        log("request ${config.adUnitId} (${config.adType}), network unit ${config.getValue()}")
    }

    /** The app's icon resource id. */
    fun resolveAppIcon(context: Context): Int = context.applicationInfo.icon
}

/** An adapter whose banner is shown into a container it must be given. */
abstract class BaseAdapter(context: AdapterContext) : AdAdapter(context), NativeAdLoader {

    abstract fun getSdkVersion(): String

    open fun showBanner(config: AdUnit, activity: Activity, callback: NativeAdCallback, container: ViewGroup) {
        callback.onShowFailed(ErrorReason.ReasonType.unavailable())
    }

    override fun showNativeAd(config: AdUnit, activity: Activity, callback: NativeAdCallback, group: ViewGroup?) {
        // A missing container and an unsupported banner fail with different reasons: adUnavailable
        // here, and unavailable from the default showBanner.
        if (group != null) {
            showBanner(config, activity, callback, group)
        } else {
            log("no container to show ${config.adUnitId} in")
            callback.onShowFailed(ErrorReason.ReasonType.adUnavailable())
        }
    }

    fun isDebug(): Boolean = isDebugEnabled()

    fun getAppLogo(context: Context): Int = context.applicationInfo.icon

    fun getAppName(context: Context, packageName: String): String = try {
        val pm = context.packageManager
        // Returns the label of the named package; if the package is not installed or the lookup
        // fails, the package name itself is returned.
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: Exception) {
        packageName
    }
}
