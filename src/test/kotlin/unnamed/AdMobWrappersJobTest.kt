/*
 * Robolectric tests of small result and callback types around Google Mobile Ads. They build
 * ApiResult values, call the SDK-facing listeners that the interstitial and rewarded wrappers hand
 * out, and check the order in which the app-side callbacks are called. The QueryInfoCallback test
 * checks that a completion runs after every result, both success and failure.
 */
package unnamed

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ApiResult and the Google Mobile Ads wrappers. */
@RunWith(RobolectricTestRunner::class)
class AdMobWrappersJobTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private val events = mutableListOf<String>()

    @Test
    fun apiResultBuilderStartsWithZeroDuration() {
        val result = ApiResult.newBuilder().setAppId("app-1").setStatus(ApiResult.Status.OK).build()
        assertEquals("app-1", result.appId)
        assertEquals(ApiResult.Status.OK, result.status)
        // A duration that was never set is 0, while appId and status stay null.
        assertEquals(0L, result.durationMillis)

        val bare = ApiResult.newBuilder().setDurationMillis(25L).build()
        assertNull(bare.appId)
        assertNull(bare.status)
        assertEquals(25L, bare.durationMillis)
    }

    @Test
    fun interstitialWrapperForwardsEachEvent() {
        val callback = object : AdCallback {
            override fun onAdClicked() { events += "clicked" }
            override fun onAdClosed() { events += "closed" }
            override fun onAdFailedToLoad(code: Int, message: String) { events += "failed:$code" }
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdOpened() { events += "opened" }
        }
        val wrapper = InterstitialAdWrapper(InterstitialAd(), callback)
        // This listener runs right after the callback's onAdLoaded, which puts "listener" second
        // in the expected list.
        wrapper.setListener { events += "listener" }
        // The SDK's calls on the listener the wrapper hands it.
        with(wrapper.adListener) {
            onAdLoaded(); onAdOpened(); onAdClicked(); onAdClosed(); onAdFailedToLoad(LoadAdError(3, "no fill"))
        }
        // Each SDK event reaches the callback once, in the order it was sent; the load error
        // passes on its code, 3.
        assertEquals(listOf("loaded", "listener", "opened", "clicked", "closed", "failed:3"), events)
    }

    @Test
    fun rewardedWrapperForwardsEventsAndHandsOverTheAd() {
        val listener = object : RewardedAdListener {
            override fun onAdFailedToLoad(code: Int, message: String) { events += "failed:$code" }
            override fun onAdLoaded() { events += "loaded" }
            override fun onUserEarnedReward() { events += "reward" }
            override fun onAdClosed() { events += "closed" }
            override fun onAdFailedToShow(code: Int, message: String) { events += "showFailed:$code" }
            override fun onAdImpression() { events += "impression" }
            override fun onAdOpened() { events += "opened" }
        }
        val manager = RewardedAdManager()
        val wrapper = RewardedAdWrapper(listener, manager)
        wrapper.setAdLoadCallback { events += "loadCallback" }
        var content: FullScreenContentCallback? = null
        // A test RewardedAd that keeps the full-screen callback the wrapper installs, so the test
        // can call it the way the SDK would.
        val ad = object : RewardedAd() {
            override fun setFullScreenContentCallback(callback: FullScreenContentCallback) { content = callback }
        }
        // The SDK loads the ad, then reports its full-screen events and the reward.
        wrapper.loadCallback.onAdLoaded(ad)
        // On load, the wrapper hands the ad itself, not a copy, to the manager.
        assertSame(ad, manager.rewardedAd)
        content!!.onAdShowedFullScreenContent()
        content!!.onAdImpression()
        wrapper.rewardListener.onUserEarnedReward(object : RewardItem {})
        content!!.onAdDismissedFullScreenContent()
        content!!.onAdFailedToShowFullScreenContent(AdError(1, "already shown"))
        wrapper.loadCallback.onAdFailedToLoad(LoadAdError(3, "no fill"))
        // Each SDK event reaches the listener once, in order; showing maps to "opened" and
        // dismissal maps to "closed".
        assertEquals(
            listOf("loaded", "loadCallback", "opened", "impression", "reward", "closed", "showFailed:1", "failed:3"),
            events
        )
    }

    @Test
    fun queryInfoCallbackPassesResultThenCompletes() {
        val query = QueryInfo()
        val sink = object : ResultSink {
            override fun fail(message: String) { events += "fail:$message" }
            override fun accept(queryInfo: QueryInfo) { events += if (queryInfo === query) "accept" else "other" }
        }
        // The Completion runs after each result, so success and failure each end with "complete".
        val callback = QueryInfoCallback(sink, Completion { events += "complete" })
        callback.onSuccess(query)
        callback.onFailure("no unit")
        assertEquals(listOf("accept", "complete", "fail:no unit", "complete"), events)
    }
}
