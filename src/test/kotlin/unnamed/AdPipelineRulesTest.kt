/*
 * Robolectric tests of controller state that carries from one ad request to the next. They cover
 * loads queued on two ad sources, a second load after a success or a failure, refreshing that
 * stops, restarts and ends with its Activity, and a native ad loaded before its container exists.
 */
package unnamed

import android.widget.FrameLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The load, show and refresh controllers' state between one request and the next. */
@RunWith(RobolectricTestRunner::class)
class AdPipelineRulesTest {
    /**
     * A new fixture for each test instance, closed in stop.
     */
    private val fx = BridgeAdFixture()

    @After
    fun stop() = fx.close()

    @Test
    fun loadsQueuedOnTwoSourcesAndLoadsAfterAResultAllGetAnswered() {
        val pipeline = AdapterPipeline()
        // A null sdk makes the first load start the source's SDK, so loads that arrive during that
        // start have to wait in a queue.
        AppLovinMediationAdapter.sdk = null // not started yet, as in a new process
        // Both ad sources start at once: the one that starts first serves only its own queue.
        val (_, onAppLovin) = pipeline.load("applovin", "unit-a", AdFormat.interstitial())
        val (bigoLoader, onBigo) = pipeline.load("bigo", "unit-b", AdFormat.interstitial())
        // Both sources must answer their own requests; a queue drained by the wrong source would
        // leave one of them waiting.
        pipeline.await { "loaded" in onAppLovin.events && "loaded" in onBigo.events }

        // A second load after a loaded ad is answered (the ad is there), not dropped as still pending.
        bigoLoader.load(pipeline.activity, onBigo)
        pipeline.await { "cached" in onBigo.events }

        // A second failure is reported as the first was.
        val (failing, failed) = pipeline.load("applovin", "", AdFormat.interstitial())
        pipeline.await { "loadFailed" in failed.events }
        failing.load(pipeline.activity, failed)
        pipeline.await { failed.events.count { it == "loadFailed" } == 2 }
    }

    @Test
    fun refreshRunsWhileEnabledRestartsAndEndsWithItsActivity() {
        // A daily limit of 100 loads and a gap of 0 seconds between shows keep the count and
        // spacing rules from blocking the refresh loads.
        val rule = JSONObject().put("minCount", 100).put("maxCount", 0).put("refreshInterval", 1)
        fx.backend.put("refresh-a", BridgeAdFixture.config("refresh-a", "interstitial", rule = rule).toString())
        val log = AdapterContext.getInstance(fx.activity).getAdLog()
        val refresh = AdRefreshManager(AdShowController("refresh-a", AdFormat.interstitial(), "test", log), log)
        val heard = RecordingAdListener()
        refresh.startAd("refresh-a", AdFormat.interstitial(), fx.activity, heard)
        fx.waitFor("loaded") { "loaded" in heard.events }
        refresh.getDisplayController().showAd(fx.activity, heard, null)
        fx.waitFor("closed") { "closed" in heard.events }

        fun starts() = heard.events.count { it == "start" }
        val before = starts()
        refresh.setRefreshEnabled(true)
        // A refresh shows as a new start event while the placement is blocked in AdConfigChecker.
        fx.waitFor("refreshed") { starts() > before && AdConfigChecker.isBlocked("refresh-a") }

        val cached = AdCacheManager.getCachedResponse("refresh-a", AdFormat.interstitial())!!
        // Schedules with a config that has the default rule, then clears the request state, before
        // scheduling again with the cached config.
        refresh.scheduleRefresh(AdLoader.gson.fromJson(BridgeAdFixture.config("refresh-a", "interstitial").toString(), RemoteConfig::class.java))
        AdConfigChecker.clearRequest(refresh.requestState)
        val stopped = starts()
        refresh.scheduleRefresh(cached)
        // Scheduling with the cached config, whose rule has refreshInterval 1, has to start
        // refresh loads again.
        fx.waitFor("refreshed again") { starts() > stopped }

        fx.activity.finish()
        // Finishing the Activity has to drop the refresh executor, which is read through
        // reflection.
        fx.waitFor("scheduler ended") { refresh.privateField("refreshExecutor") == null }
    }

    @Test
    fun aLoadedBannerShowsInTheContainerItIsLoadedWith() {
        fx.backend.put("banner-pre", BridgeAdFixture.config("banner-pre", "native").toString())
        val l = RecordingAdListener3()
        val banner = NativeAdController(fx.activity, "banner-pre")
        banner.setEventListener(AdListenerWrapper.create(l, 41))
        // reportShown starts the load before any container exists; ready is reported through the
        // listener wrapper.
        banner.reportShown()
        fx.waitFor("ready") { "ready" in l.calls }

        val container = FrameLayout(fx.activity)
        banner.renderAdView(container, null)
        // The ad view is added to the container that renderAdView was given.
        fx.waitFor("shown in the container") { container.childCount > 0 }
    }
}
