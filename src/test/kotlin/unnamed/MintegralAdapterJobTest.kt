/*
 * Checks the Mintegral adapter through an AdapterPipeline, whose loadAndShow returns the listener
 * callbacks in order for a network, unit id and format. Interstitial, rewarded and splash load,
 * show and close. Native, and a unit with an empty id, stop at loadFailed. The second test starts
 * the SDK through AdController.requestAd and collects the state codes passed to a ShowCallback.
 */
package unnamed

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Mintegral adapter serves interstitial, rewarded and splash through AdController; native is unavailable. */
@RunWith(RobolectricTestRunner::class)
class MintegralAdapterJobTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own pipeline and activity.
     */
    private val pipeline = AdapterPipeline()

    @Test
    fun mintegralFormatsReachTheListenerInOrder() {
        assertEquals(
            listOf("start", "loaded", "shown", "closed"),
            pipeline.loadAndShow("mintegral", "mtg-interstitial", AdFormat.interstitial(), "closed")
        )
        // The stand-in plays the video to its end, so the reward comes before the close.
        assertEquals(
            listOf("start", "loaded", "shown", "reward", "closed"),
            pipeline.loadAndShow("mintegral", "mtg-rewarded", AdFormat.rewardVideo(), "closed")
        )
        assertEquals(
            listOf("start", "loaded", "shown", "closed"),
            pipeline.loadAndShow("mintegral", "mtg-splash", AdFormat.splash(), "closed")
        )
        assertEquals(listOf("start", "loadFailed"), pipeline.loadAndShow("mintegral", "mtg-native", AdFormat.nativeAd(), "closed"))
        // A unit without an id (so also without app id and key) fails to load.
        assertEquals(listOf("start", "loadFailed"), pipeline.loadAndShow("mintegral", "", AdFormat.interstitial(), "closed"))
    }

    @Test
    fun sdkStartReportsZeroWithoutAppKeyAndOneWithIt() {
        val codes = mutableListOf<Int>()
        // codes is shared by both passes, so the wait is for 1 code after the empty unit and 2
        // after mtg-app. Each request adds exactly one code.
        for (unit in listOf("", "mtg-app")) {
            val ad = JSONObject().put("", unit)
            val session = AdSession("mtg-init", "main", AdFormat.interstitial(), "mintegral", "", "", unit, 0.0, ad, listOf(ad))
            val controller = AdController(AdRequest(), session, MintegralAdapter(AdapterContext.getInstance(pipeline.activity)))
            controller.requestAd("request-$unit", pipeline.activity, object : ShowCallback {
                override fun onResult(state: Int) {
                    codes += state
                }
            })
            pipeline.await { codes.size == 1 + (if (unit.isEmpty()) 0 else 1) }
            // The code handed to the callback must equal the controller's state afterwards.
            assertEquals(codes.last(), controller.getState())
        }
        // The empty unit reports 0 and the unit with an id reports 1.
        assertEquals(listOf(0, 1), codes)
    }
}
