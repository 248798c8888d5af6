/*
 * Test helpers that drive ad requests through the load pipeline. RecordingAdListener turns each
 * pipeline callback into a short label. AdapterPipeline builds a one-item config for a chosen
 * source and unit, starts an AdLoadController on it, and idles the main looper until a condition
 * holds. The reflection helpers record the method names called on an interface and read private
 * fields.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Records what the pipeline reports for one ad request, in order. */
class RecordingAdListener : AdRequestListener {
    /**
     * A copy-on-write list because callbacks may arrive on background threads while the test
     * thread reads the list.
     */
    val events: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    override fun onAdStart(requestId: String, adReq: AdRequest) {
        events += "start"
    }

    override fun onAdLoaded(requestId: String, adReq: AdRequest) {
        events += "loaded"
    }

    override fun onAdReady(adReq: AdRequest) {
        events += "ready"
    }

    override fun onAdFailed(requestId: String, adReq: AdRequest, errorReason: Described) {
        events += "loadFailed"
    }

    override fun onAdClicked(requestId: String, adReq: AdRequest) {
        events += "clicked"
    }

    override fun onAdShown(requestId: String, adReq: AdRequest) {
        events += "shown"
    }

    /**
     * An impression is recorded as "reward", the label the tests look for after a rewarded show.
     */
    override fun onAdImpression(requestId: String, adReq: AdRequest, impression: AdImpression) {
        events += "reward"
    }

    /**
     * A failed request is recorded as "showFailed".
     */
    override fun onAdRequestFailed(requestId: String, adReq: AdRequest, reason: Described) {
        events += "showFailed"
    }

    override fun onAdCached(requestId: String, adReq: AdRequest) {
        events += "cached"
    }

    override fun onAdClosed(requestId: String, adReq: AdRequest) {
        events += "closed"
    }
}

/**
 * Drives one ad request through the pipeline as the app does: an [AdLoadController] over a config whose
 * single item names the ad source and its network unit id (the unit id is also the app id/key the
 * adapter's SDK start reads), then loads and shows it.
 */
class AdapterPipeline {
    /**
     * setup() takes the Activity through create, start and resume, so the loaders get an Activity
     * that is showing.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * An AdManager that ignores every request, so only the AdLoadController under test acts.
     */
    private val adManager = object : AdManager {
        override fun onRequest(s: String, format: AdFormat, activity: Activity, callback: AdRequestListener, state: Int) {}
    }
    private var count = 0

    fun load(source: String, unitId: String, format: AdFormat): Pair<AdLoadController, RecordingAdListener> {
        val ad = JSONObject().put("", unitId)
        val config = AdRequest().apply {
            // The counter and nanoTime make every unit id new, so no cached state or counts from
            // earlier loads apply to it.
            setAdUnitId("$source-${format.name}-${++count}-${System.nanoTime()}")
            setPlacement("main")
            setAdFormat(format)
            setRequestId("request-$count")
            setCallback(
                RemoteConfig("ads", 0, "", "", "", "", "1", listOf(mapOf(source to ad.toString())), RemoteConfig.ConfigRule())
            )
        }
        val loader = AdLoadController(config, AdapterContext.getInstance(activity).getAdLog(), adManager)
        val listener = RecordingAdListener()
        loader.load(activity, listener)
        return loader to listener
    }

    fun show(loader: AdLoadController, listener: RecordingAdListener) {
        loader.showAd(activity, listener, null)
    }

    /** Runs the main looper until [done] holds (at most 10 s). */
    fun await(done: () -> Boolean) {
        // Checks done before every idle, so a condition that already holds returns at once.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checks done once more after the loop, so a timeout fails the test with this message.
        assertTrue("condition not reached in time", done())
    }

    /** Loads, waits for the result, and (when loaded) shows and waits for [lastShowEvent]. */
    fun loadAndShow(source: String, unitId: String, format: AdFormat, lastShowEvent: String): List<String> {
        val (loader, listener) = load(source, unitId, format)
        // Waits for either outcome, so a failed load returns its events without a show.
        await { "loaded" in listener.events || "loadFailed" in listener.events }
        if ("loaded" in listener.events) {
            show(loader, listener)
            await { lastShowEvent in listener.events }
        }
        return listener.events
    }
}

/** A callback of type [T] that records the name of each method an adapter calls on it. */
inline fun <reified T> recordingCallback(calls: MutableList<String>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> calls += m.name; null } as T

/** What an object keeps in a private field: the ad an adapter holds, or the listener it gave the SDK's ad. */
fun Any.privateField(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
