/*
 * Support for the bridge ad tests. RecordingAdListener3 turns each game-facing callback into a
 * string, and BridgeAdFixture sets the current activity, starts an AdConfigBackend and resets
 * shared static state so each test starts fresh. Tests map ad ids to placements with ad, serve
 * configs built by config, and block in waitFor while the main looper runs. Closing the fixture
 * stops the back end.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import backend.AdConfigBackend
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The game's ad listener: records every call, in order. */
class RecordingAdListener3 : AdListener3 {
    /**
     * A CopyOnWriteArrayList, because callbacks may be added from other threads while the test
     * thread reads the list.
     */
    val calls: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    override fun onAdReady(adId: Int) { calls += "ready" }
    override fun onAdShown(adId: Int) { calls += "shown" }
    override fun onAdClosed(adId: Int) { calls += "closed" }
    /**
     * The amount and label are kept so tests can check the reward itself.
     */
    override fun onAdRewarded(adId: Int, amount: Int, label: String) { calls += "rewarded $amount $label" }
    override fun onAdClicked(adId: Int) { calls += "clicked" }
    /**
     * Failures keep their code, so tests can tell one failure cause from another.
     */
    override fun onAdLoadFailed(adId: Int, code: Int, message: String) { calls += "loadFailed $code" }
    override fun onAdShowFailed(adId: Int, code: Int, message: String) { calls += "showFailed $code" }
}

/**
 * The engine's side of an ad job: an Activity as UnityPlayer.currentActivity, the ad-config back end
 * with one config per placement, and the game's ad ids mapped to placements (ids 1-4 ship in
 * assets/ad_config.json; [ad] maps others).
 */
class BridgeAdFixture : AutoCloseable {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val backend = AdConfigBackend()
    /**
     * One bridge instance shared by every test, which is why init resets the state it holds.
     */
    val bridge: UnityAdBridge = UnityAdBridge.sInstance
    private val adIds = JSONObject()

    init {
        // Set before any bridge call asks the engine for its activity.
        UnityPlayer.currentActivity = activity
        backend.start()
        // Start the ad networks afresh, as a new app process would (other tests swap the SDK stand-ins).
        BaseAdLoader.readyFlags().clear()
        BaseAdLoader.loadingFlags().clear()
        BaseAdLoader.pendingControllers().clear()
        // and the bridge takes this test's application (it keeps the first context it is asked for)
        UnityAdBridge::class.java.getDeclaredField("context").apply { isAccessible = true }.set(bridge, null)
    }

    /** Maps [adId] to [placement] and serves its config (none when [config] is null). */
    fun ad(adId: Int, placement: String, config: JSONObject?): BridgeAdFixture {
        // adIds collects every mapping, and the whole object is saved each time, so earlier
        // mappings survive later calls.
        adIds.put(adId.toString(), placement)
        ConfigStore.save(bridge.context, "ad_config", adIds)
        if (config != null) backend.put(placement, config.toString())
        return this
    }

    /** Runs the main looper until [done] holds (at most 10 s). */
    fun waitFor(what: String, done: () -> Boolean) {
        // Throws an AssertionError naming the awaited condition after 10 s. One more idle after
        // success runs anything the final callback posted.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    override fun close() = backend.close()

    companion object {
        /** A config as the back end serves it: the format, one ad source with its network unit, and the rule. */
        fun config(
            placement: String, format: String, source: String = "applovin", unit: String = "$placement-unit",
            type: Int = 1, rule: JSONObject = JSONObject().put("minCount", 10).put("maxCount", 0)
        ): JSONObject = JSONObject()
            .put("name", placement).put("type", type).put("title", placement).put("url", format)
            .put("key", "$placement-key").put("version", "1")
            .put("items", JSONArray().put(JSONObject().put(source, JSONObject().put("", unit))))
            .put("rule", rule)
    }
}
