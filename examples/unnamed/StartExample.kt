/*
 * Runs as a Robolectric test with a single method, so every step happens on the test thread, and
 * callbacks posted to the main looper run only when runUntil idles it. The back end is filled
 * before the bridge is touched, and the listener is registered before the load. Each wait ends
 * when the listener has recorded the expected call or after ten seconds. Results are printed
 * rather than asserted, so the test passes whatever the bridge answers unless a call throws.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import backend.AdConfigBackend
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The program's start, doing the engine's part: an Activity as UnityPlayer.currentActivity, the
 * ad-config back end with the configs of the placements that the shipped ad config (assets/ad_config.json)
 * maps ad ids 1-4 to, then the bridge calls the engine makes for an interstitial, printing what comes back
 * and every call of the game's ad listener.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    /**
     * Builds a placement config as JSON. Name, title and key come from the placement (for example
     * 'inter-main-key'), the format goes under url, and the network unit sits in items under
     * 'mintegral'.
     */
    private fun config(placement: String, format: String, unit: String) = JSONObject()
        .put("name", placement).put("type", 1).put("title", placement).put("url", format)
        .put("key", "$placement-key").put("version", "1")
        .put("items", JSONArray().put(JSONObject().put("mintegral", JSONObject().put("", unit))))
        .put("rule", JSONObject().put("minCount", 10).put("maxCount", 0))

    /**
     * Pumps the main looper until done() holds or ten seconds of wall time pass. It sleeps 10 ms
     * between rounds so work on other threads can progress.
     */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle after the loop runs whatever the call that made done() true posted, and it
        // also runs on a timeout.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun run() {
        // setup() takes the Activity through create, start and resume before it is handed over.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before the first bridge call, as the engine would have it.
        UnityPlayer.currentActivity = activity
        // use closes the back end when the block ends, even when a step throws.
        AdConfigBackend().start().use { backend ->
            backend.put("inter-main", config("inter-main", "interstitial", "mtg-inter-1").toString())
            backend.put("reward-main", config("reward-main", "rewarded", "mtg-reward-1").toString())
            backend.put("open-main", config("open-main", "interstitial", "mtg-open-1").toString())
            backend.put("banner-main", config("banner-main", "native", "mtg-banner-1").toString())
            val bridge = UnityAdBridge.sInstance

            // Every listener call is appended here, and the waits below poll this list.
            val calls = mutableListOf<String>()
            val l = object : AdListener3 {
                fun hear(call: String) { calls += call; println("l: $call") }
                override fun onAdReady(adId: Int) = hear("onAdReady($adId)")
                override fun onAdShown(adId: Int) = hear("onAdShown($adId)")
                override fun onAdClosed(adId: Int) = hear("onAdClosed($adId)")
                override fun onAdRewarded(adId: Int, amount: Int, label: String) = hear("onAdRewarded($adId, $amount, $label)")
                override fun onAdClicked(adId: Int) = hear("onAdClicked($adId)")
                override fun onAdLoadFailed(adId: Int, code: Int, message: String) = hear("onAdLoadFailed($adId, $code)")
                override fun onAdShowFailed(adId: Int, code: Int, message: String) = hear("onAdShowFailed($adId, $code)")
            }

            // Registered before AdLoad so the outcome of the load for id 1 reaches l.
            bridge.ListenerAdAdd(1, l)
            println("ListenerAdAdd(1, l)")
            bridge.AdLoad(1)
            println("AdLoad(1)")
            // Waits for the first listener call of any kind, ready or load failure.
            runUntil { calls.isNotEmpty() }
            println("CacheHad(1) = " + bridge.CacheHad(1))
            println("AdShow(1, \"{}\", l) = " + bridge.AdShow(1, "{}", l))
            // A show ends in either a close or a show failure, so waiting for either ends as soon
            // as the show is over.
            runUntil { calls.any { it.startsWith("onAdClosed") || it.startsWith("onAdShowFailed") } }
            // Asked again after the show, to print whether id 1 still has a cached ad.
            println("CacheHad(1) = " + bridge.CacheHad(1))
            // Id 7 is outside the ids the shipped config maps, so this prints the bridge's answer
            // for an unknown ad.
            println("AdShow(7, \"{}\", l) = " + bridge.AdShow(7, "{}", l))
            // Lists each request the bridge made to the back end, with its path and body.
            backend.received.forEach { println("back end received: ${it.path} ${it.body}") }
        }
    }
}
