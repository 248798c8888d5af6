/*
 * Starts the AppLovin SDK once an application context and an SDK instance made by the adapter both
 * exist, and keeps a volatile flag that callers can poll. AdapterCallbacks adapts the result
 * callback to the name AdController uses.
 */
package unnamed

import com.applovin.sdk.AppLovinSdk

/**
 * Starts the AppLovin SDK on the engine's request ([start]) with the application context the ad layer
 * keeps ([AdLog.getContext]); [isStarted] tells whether it is running.
 */
object AdInitializer {

    /** The result of an SDK start: 1 = started, 0 = failed. */
    fun interface InitCallback {
        fun onResult(code: Int)
    }

    @Volatile
    private var started = false

    /** Starts the AppLovin SDK made by the adapter (it needs the app key from an ad config). */
    @JvmStatic
    fun start() {
        val context = if (AdLog.hasContext()) AdLog.getContext() else null
        val sdk = AppLovinMediationAdapter.sdk
        // The branches are checked in this order: with no context or no SDK it only logs, an
        // already initialised SDK just sets the flag, and only otherwise does initialisation
        // start. In that last case the flag is set in the completion lambda, so started stays
        // false until the SDK calls back.
        when {
            context == null -> AdLog.error("ad SDK start: no application context (the app has not started)")
            sdk == null -> AdLog.info("ad SDK start: no ad config with an app key loaded yet")
            sdk.isInitialized -> started = true
            else -> AppLovinSdk.initializeSdk(context) { configuration ->
                started = true
                AdLog.info("ad SDK started: $configuration")
            }
        }
    }

    /**
     * Also true when the SDK was initialised without start, because the SDK itself is asked as
     * well.
     */
    @JvmStatic
    fun isStarted(): Boolean = started || AppLovinMediationAdapter.sdk?.isInitialized == true
}

/** Init results as AdController receives them. */
object AdapterCallbacks {
    /**
     * onResult gets a body here, which leaves onInit the only abstract method, so this stays a fun
     * interface that a lambda can implement.
     */
    fun interface InitCallback : AdInitializer.InitCallback {
        fun onInit(code: Int)

        override fun onResult(code: Int) = onInit(code)

        fun onInitResult(code: Int) = onInit(code)
    }
}

typealias InitCallback = AdapterCallbacks.InitCallback
