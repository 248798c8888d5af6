/*
 * Runs the Bigo adapter's formats through AdapterPipeline.loadAndShow, which returns the events a
 * listener heard in order for one network, unit and format. It also checks that the splash
 * container leaves the decor view once the splash ends or fails. The second test drives the
 * adapter directly and reaches its private splash listener to fire a show error.
 */
package unnamed

import android.view.ViewGroup
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.SplashAdInteractionListener

/** The Bigo adapter serves interstitial, rewarded and splash through AdController; banner has no ad. */
@RunWith(RobolectricTestRunner::class)
class BigoAdapterJobTest {
    @Test
    fun bigoFormatsReachTheListenerInOrder() {
        val pipeline = AdapterPipeline()
        // The expected sequence for interstitial and splash. Rewarded adds "reward" before
        // "closed".
        val shown = listOf("start", "loaded", "shown", "closed")

        assertEquals(shown, pipeline.loadAndShow("bigo", "bigo-interstitial", AdFormat.interstitial(), "closed"))
        assertEquals(
            listOf("start", "loaded", "shown", "reward", "closed"),
            pipeline.loadAndShow("bigo", "bigo-rewarded", AdFormat.rewardVideo(), "closed")
        )

        // The splash is shown in a full-screen container that is taken off the window when it finishes.
        val decor = pipeline.activity.window.decorView as ViewGroup
        // The splash container is added to the decor view while shown. An equal child count
        // afterwards proves it was removed.
        val childrenBefore = decor.childCount
        assertEquals(shown, pipeline.loadAndShow("bigo", "bigo-splash", AdFormat.splash(), "closed"))
        assertEquals(childrenBefore, decor.childCount)

        // Bigo has no banner: the view-ad load reports "no ad".
        assertEquals(listOf("start", "loadFailed"), pipeline.loadAndShow("bigo", "bigo-banner", AdFormat.nativeAd(), "closed"))
    }

    @Test
    fun aSplashThatFailsToShowTakesItsContainerOffTheWindow() {
        val pipeline = AdapterPipeline()
        val decor = pipeline.activity.window.decorView as ViewGroup
        val childrenBefore = decor.childCount
        val calls = mutableListOf<String>()
        // Records each SplashCallback method name in call order.
        val callback = recordingCallback<SplashCallback>(calls)
        val adapter = BigoAdAdapter(AdapterContext.getInstance(pipeline.activity))
        val unit = AdUnitConfig("bigo-splash-error", "main", "bigo", JSONObject().put("", "bigo-splash"))
        adapter.fetch(unit, pipeline.activity, callback)
        // showSplash is called only after onLoaded, so the splash ad and its listener exist.
        pipeline.await { "onLoaded" in calls }
        adapter.showSplash(unit, pipeline.activity, callback)

        // The SDK reports a show error for the splash it was asked to show.
        val listener = adapter.privateField("splashAd")!!.privateField("listener") as SplashAdInteractionListener
        listener.onAdError(AdError(AdError.ERROR_CODE_AD_EXPIRED, "expired"))
        assertEquals("onShowFailed", calls.last())
        // A failed show must also take the container off the window, just as a finished one does.
        assertEquals(childrenBefore, decor.childCount)
    }
}
