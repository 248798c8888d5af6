package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6: the Pangle adapter serves full-screen video, rewarded and app-open through AdController; native fails. */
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
}
