package unnamed

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 11, items 7 (ApiResult) and 8 (the Google Mobile Ads wrappers). */
@RunWith(RobolectricTestRunner::class)
class AdMobWrappersJobTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun apiResultBuilderStartsWithZeroDuration() {
        val result = ApiResult.newBuilder().setAppId("app-1").setStatus(ApiResult.Status.OK).build()
        assertEquals("app-1", result.appId)
        assertEquals(ApiResult.Status.OK, result.status)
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
        val ad = InterstitialAd(context)
        val wrapper = InterstitialAdWrapper(ad, callback)
        wrapper.setListener { events += "listener" }
        ad.setAdUnitId("interstitial-unit")
        ad.setAdListener(wrapper.adListener)
        ad.loadAd()
        idle()
        ad.show()
        idle()
        assertEquals(listOf("loaded", "listener", "opened", "closed"), events)

        events.clear()
        val empty = InterstitialAd(context)
        empty.setAdListener(InterstitialAdWrapper(empty, callback).adListener)
        empty.loadAd()
        idle()
        assertEquals(listOf("failed:1"), events)
    }

    @Test
    fun rewardedWrapperForwardsEventsAndHandsOverTheAd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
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
        RewardedAd.load(context, "rewarded-unit", wrapper.loadCallback)
        idle()
        val ad = manager.rewardedAd
        assertNotNull(ad)
        ad.show(activity, wrapper.rewardListener)
        idle()
        ad.show(activity, wrapper.rewardListener)
        idle()
        assertEquals(
            listOf("loaded", "loadCallback", "opened", "impression", "reward", "closed", "showFailed:1"),
            events
        )

        events.clear()
        RewardedAd.load(context, "", RewardedAdWrapper(listener, RewardedAdManager()).loadCallback)
        idle()
        assertEquals(listOf("failed:1"), events)
    }

    @Test
    fun queryInfoCallbackPassesResultThenCompletes() {
        val sink = object : ResultSink {
            override fun fail(message: String) { events += "fail" }
            override fun accept(queryInfo: QueryInfo) { events += "accept:" + queryInfo.query.substringBefore(':') }
        }
        val completion = Completion { events += "complete" }
        QueryInfo.generate(context, "query-unit", QueryInfoCallback(sink, completion))
        QueryInfo.generate(context, "", QueryInfoCallback(sink, completion))
        idle()
        assertEquals(listOf("accept:query-unit", "complete", "fail", "complete"), events)
    }
}
