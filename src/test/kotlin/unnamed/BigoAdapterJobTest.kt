package unnamed

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6: the Bigo adapter serves interstitial, rewarded and splash through AdController; banner has no ad. */
@RunWith(RobolectricTestRunner::class)
class BigoAdapterJobTest {
    @Test
    fun bigoFormatsReachTheListenerInOrder() {
        val pipeline = AdapterPipeline()
        val shown = listOf("start", "loaded", "shown", "closed")

        assertEquals(shown, pipeline.loadAndShow("bigo", "bigo-interstitial", AdFormat.interstitial(), "closed"))
        assertEquals(
            listOf("start", "loaded", "shown", "reward", "closed"),
            pipeline.loadAndShow("bigo", "bigo-rewarded", AdFormat.rewardVideo(), "closed")
        )

        // The splash is shown in a full-screen container that is taken off the window when it finishes.
        val decor = pipeline.activity.window.decorView as ViewGroup
        val childrenBefore = decor.childCount
        assertEquals(shown, pipeline.loadAndShow("bigo", "bigo-splash", AdFormat.splash(), "closed"))
        assertEquals(childrenBefore, decor.childCount)

        // Bigo has no banner: the view-ad load reports "no ad".
        assertEquals(listOf("start", "loadFailed"), pipeline.loadAndShow("bigo", "bigo-banner", AdFormat.nativeAd(), "closed"))
    }
}
