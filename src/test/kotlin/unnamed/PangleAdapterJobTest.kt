/*
 * Checks the Pangle adapter. Through AdapterPipeline.loadAndShow, the interstitial, rewarded and
 * splash formats load, show and close in order, the rewarded one adding a single reward, and
 * native fails at load. The second test calls PangleAdAdapter directly with recording callbacks to
 * cover two edge cases. An app-open show with nothing fetched yields only onAdError, and a reward
 * the SDK reports as unverified yields no reward callback, only the close.
 */
package unnamed

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Pangle adapter serves full-screen video, rewarded and app-open through AdController; native fails. */
@RunWith(RobolectricTestRunner::class)
class PangleAdapterJobTest {
    @Test
    fun pangleFormatsReachTheListenerInOrder() {
        val pipeline = AdapterPipeline()

        assertEquals(
            listOf("start", "loaded", "shown", "closed"),
            pipeline.loadAndShow("pangle", "pangle-video", AdFormat.interstitial(), "closed")
        )
        // One reward and one close.
        assertEquals(
            listOf("start", "loaded", "shown", "reward", "closed"),
            pipeline.loadAndShow("pangle", "pangle-rewarded", AdFormat.rewardVideo(), "closed")
        )
        assertEquals(
            listOf("start", "loaded", "shown", "closed"),
            pipeline.loadAndShow("pangle", "pangle-app-open", AdFormat.splash(), "closed")
        )
        assertEquals(listOf("start", "loadFailed"), pipeline.loadAndShow("pangle", "pangle-native", AdFormat.nativeAd(), "closed"))
    }

    @Test
    fun anAppOpenShownBeforeItLoadedFailsAndAnUnverifiedRewardIsNotGranted() {
        val pipeline = AdapterPipeline()
        val calls = mutableListOf<String>()
        val adapter = PangleAdAdapter(AdapterContext.getInstance(pipeline.activity))
        val unit = AdUnitConfig("pangle-unverified", "main", "pangle", JSONObject().put("", "pangle-rewarded"))
        // No fetch has happened for this unit yet, so the show fails at once.
        adapter.showAppOpenAd(unit, pipeline.activity, recordingCallback<SplashCallback>(calls))
        assertEquals(listOf("onAdError"), calls)

        // The SDK says the reward could not be verified, then the video closes.
        calls.clear()
        adapter.fetch(unit, pipeline.activity, recordingCallback<RewardCallback>(calls))
        pipeline.await { "onAdLoaded" in calls }
        // The rewardVideoAd's listener is read by reflection so the test can fire the SDK
        // callbacks itself.
        val listener = adapter.privateField("rewardVideoAd")!!.privateField("listener") as TTRewardVideoAd.RewardAdInteractionListener
        // The first argument false marks the reward as not verified.
        listener.onRewardVerify(false, 1, "reward", 0, "")
        listener.onAdClose()
        // No reward entry appears between onAdLoaded and onAdClosed.
        assertEquals(listOf("onAdCreated", "onAdLoaded", "onAdClosed"), calls)
    }
}
