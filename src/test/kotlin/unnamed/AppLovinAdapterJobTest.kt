/*
 * Drives the AppLovin MAX adapter along the path the app itself uses.
 * AdLoadController.createAdapter picks the adapter for a session, AdController wraps it, and the
 * loader's AdCallbackProxy forwards each callback to a recording listener that appends to one
 * shared event list. Each test starts the SDK with requestAd, then fetches or prepares an ad and
 * shows it, running the Robolectric main looper until the expected event arrives. The adapter
 * keeps its SDK in a static field, so setUp clears it and the @After method puts it back. Retry
 * timing is checked by moving the looper's clock forward.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import backend.AnalyticsServer
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.StandInAdServer
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.core.cache.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/** The AppLovin adapter: each format through AdController as AdLoadController creates it, down to the proxy. */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterJobTest {
    private lateinit var activity: Activity
    /**
     * A FrameLayout attached to the activity's content view, so banner and native views are added
     * under a real window.
     */
    private lateinit var container: FrameLayout
    /**
     * Events in the order the listener heard them. Tests compare the whole list, so any extra or
     * reordered callback fails them.
     */
    private val events = mutableListOf<String>()

    /**
     * Only the callbacks a test checks add an entry. Start, ready and cached stay silent, so the
     * expected lists never contain them.
     */
    private val recorder = object : AdRequestListener {
        override fun onAdStart(requestId: String, adReq: AdRequest) {}
        override fun onAdLoaded(requestId: String, adReq: AdRequest) { events += "loaded" }
        override fun onAdReady(adReq: AdRequest) {}
        override fun onAdFailed(requestId: String, adReq: AdRequest, errorReason: Described) { events += "failed" }
        override fun onAdClicked(requestId: String, adReq: AdRequest) { events += "clicked" }
        override fun onAdShown(requestId: String, adReq: AdRequest) { events += "shown" }
        override fun onAdImpression(requestId: String, adReq: AdRequest, impression: AdImpression) {
            // The entry carries the amount, so the rewarded case expects "reward 1".
            events += "reward ${impression.amount}"
        }
        // Show failures are kept apart from load failures: "show failed" versus "failed".
        override fun onAdRequestFailed(requestId: String, adReq: AdRequest, reason: Described) { events += "show failed" }
        override fun onAdCached(requestId: String, adReq: AdRequest) {}
        override fun onAdClosed(requestId: String, adReq: AdRequest) { events += "closed" }
    }

    /**
     * Holds the static SDK found before the test, so restoreSdk can put it back.
     */
    private var savedSdk: AppLovinSdk? = null

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(container)
        // each test starts without an SDK made by the adapter; the one other tests made is put back after
        savedSdk = AppLovinMediationAdapter.sdk
        // With no SDK left over, requestAd has to initialise one from this test's unit, so its
        // result reflects this test's key.
        AppLovinMediationAdapter.sdk = null
    }

    @After
    fun restoreSdk() {
        AppLovinMediationAdapter.sdk = savedSdk
    }

    /**
     * Alternates idling the main looper with 5 ms sleeps until the condition holds or 10 s pass.
     * It returns quietly on timeout, so the assertion that follows reports the failure.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** An AdController for an AppLovin session, made the way AdLoadController makes it, and that loader's proxy. */
    private fun controller(format: AdFormat, sdkKey: String?): Pair<AdController, AdLoadController.AdCallbackProxy> {
        // The ad unit id is built from the format, so each format in one test gets its own
        // request.
        val request = AdRequest().apply { setAdUnitId("unit-$format"); setAdFormat(format) }
        val log = AdapterContext.getInstance(activity).getAdLog()
        // The AdManager does nothing on onRequest. The loader is used only to create the adapter
        // and the proxy.
        val loader = AdLoadController(request, log, object : AdManager {
            override fun onRequest(s: String, format: AdFormat, activity: Activity, callback: AdRequestListener, state: Int) {}
        })
        // The unit holds the SDK key only when one is given. The null-key test relies on the empty
        // object to make init report 0.
        val unit = JSONObject().apply { if (sdkKey != null) put("", sdkKey) }
        val session = AdSession("unit-$format", "main", format, "applovin", "bid-1", "req-1", "tag-1", 0.5,
            JSONObject(), listOf(unit))
        val adapter = loader.createAdapter(log, session)!!
        // Confirms that a session naming the applovin network yields AppLovinMediationAdapter from
        // createAdapter.
        assertTrue(adapter is AppLovinMediationAdapter)
        // The proxy is an inner class of this loader, given the activity and the recording
        // listener.
        val proxy = loader.AdCallbackProxy().apply { setCallback(activity, recorder) }
        return AdController(request, session, adapter) to proxy
    }

    /**
     * Calls requestAd and waits for the ShowCallback state. -1 means no answer yet. The tests
     * expect 1 with a key and 0 without one, and a timeout returns -1.
     */
    private fun start(controller: AdController): Int {
        var result = -1
        controller.requestAd("", activity, object : ShowCallback {
            override fun onResult(state: Int) { result = state }
        })
        idleUntil { result != -1 }
        return result
    }

    @Test
    fun appLovinServesItsFormatsThroughAdController() {
        // interstitial: loaded, then shown and closed; the revenue event goes to the analytics back end on display
        val analytics = AnalyticsServer.start()
        // The analytics.server property points at the test server while the interstitial runs and
        // is cleared afterwards.
        System.setProperty("analytics.server", analytics.baseUrl())
        val (inter, interProxy) = controller(AdFormat.AdFormatType.interstitial(), "max-key")
        assertEquals(1, start(inter))
        inter.fetchAd("ad-1", activity, interProxy)
        idleUntil { "loaded" in events }
        inter.showAd(activity, interProxy, null)
        idleUntil { "closed" in events }
        assertEquals(listOf("loaded", "shown", "closed"), events)
        // A lambda so each call reads the server's latest received events, because the revenue
        // event arrives asynchronously. single() requires exactly one such event.
        val revenue = { analytics.received().map { it.toString() }.filter { RevenueTracker.EVENT_NAME in it } }
        idleUntil { revenue().isNotEmpty() }
        assertTrue(revenue().single().contains("\"network\":\"AppLovin\""))
        System.clearProperty("analytics.server")
        analytics.stop()

        // rewarded: the reward arrives between shown and closed
        events.clear()
        // The rewarded ad shares the event list, cleared above, so the reward must fall between
        // shown and closed.
        val (rewarded, rewardedProxy) = controller(AdFormat.AdFormatType.rewardVideo(), "max-key")
        assertEquals(1, start(rewarded))
        rewarded.fetchAd("ad-2", activity, rewardedProxy)
        idleUntil { "loaded" in events }
        rewarded.showAd(activity, rewardedProxy, null)
        idleUntil { "closed" in events }
        assertEquals(listOf("loaded", "shown", "reward 1", "closed"), events)

        // banner (a MAX banner view): shown inside the container it is given; a tap is a click
        events.clear()
        // This MAX banner view is requested with the nativeAd format type. Showing it with a
        // container puts a MaxAdView in as the first child.
        val (banner, bannerProxy) = controller(AdFormat.AdFormatType.nativeAd(), "max-key")
        assertEquals(1, start(banner))
        banner.fetchAd("ad-3", activity, bannerProxy)
        idleUntil { "loaded" in events }
        banner.showAd(activity, bannerProxy, container)
        idleUntil { "shown" in events }
        assertTrue(container.getChildAt(0) is MaxAdView)
        // A tap on the banner view yields one "clicked", with no close.
        container.getChildAt(0).performClick()
        assertEquals(listOf("loaded", "shown", "clicked"), events)
        // Destroying the banner before the native case reuses the container.
        banner.destroy()

        // native: built from the native-ad layout into the container; its close button removes it
        events.clear()
        // Emptied so that getChildAt(0) below is the native view and not the old banner.
        container.removeAllViews()
        // The native ad is requested with the banner format type and loaded through prepare, which
        // takes the container and layout up front. That is why showAd gets null here.
        val (native, nativeProxy) = controller(AdFormat.AdFormatType.banner(), "max-key")
        assertEquals(1, start(native))
        native.prepare("ad-4", activity, container, R.layout.abc_nta_native_ad, nativeProxy)
        idleUntil { "loaded" in events }
        native.showAd(activity, nativeProxy, null)
        val adView = container.getChildAt(0) as MaxNativeAdView
        assertTrue(adView.findViewById<Button>(R.id.abc_nta_cta) != null)
        // The close button both removes the view from the container and reports "closed".
        adView.findViewById<Button>(R.id.abc_nta_close)!!.performClick()
        assertEquals(0, container.childCount)
        assertEquals(listOf("loaded", "shown", "closed"), events)

        // app open is not an AppLovin format here: its load reports unavailable
        events.clear()
        // No requestAd here. The fetch alone is expected to produce a single "failed".
        val (splash, splashProxy) = controller(AdFormat.AdFormatType.splash(), "max-key")
        splash.fetchAd("ad-5", activity, splashProxy)
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("failed"), events)
    }

    @Test
    fun withoutAnSdkKeyInitReportsZeroAndTheLoadFails() {
        // A null key gives a unit without an SDK key, so init answers 0 and the load then fails.
        val (controller, proxy) = controller(AdFormat.AdFormatType.interstitial(), null)
        assertEquals(0, start(controller))
        controller.fetchAd("ad-6", activity, proxy)
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("failed"), events)
    }

    @Test
    fun aMaxLoadErrorIsMappedAndTheLoadRetriedThreeTimes() {
        val calls = mutableListOf<Pair<String, Any?>>()
        // A java.lang.reflect.Proxy records each InterstitialCallback call as its method name and
        // first argument. It returns null, which suits callbacks that return nothing.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InterstitialCallback::class.java)) { _, m, args ->
            calls += m.name to args?.firstOrNull()
            null
        } as InterstitialCallback
        // Built directly rather than through AdLoadController, so this key's SDK is never started.
        val adapter = AppLovinMediationAdapter(AdapterContext.getInstance(activity))
        // a unit whose SDK was never started: MAX answers NOT_INITIALIZED
        val unit = AdUnitConfig("unit-retry", "main", "applovin", JSONObject().put("", "max-retry-key"))
        adapter.fetch(unit, activity, callback)
        idleUntil { calls.any { it.first == "onLoadFailed" } }

        // single() also requires exactly one onLoadFailed. Its argument carries both the mapped
        // code and MAX's own error code.
        val error = calls.single { it.first == "onLoadFailed" }.second as ErrorReason
        assertEquals(ErrorReason.ReasonType.notInitialized().code, error.code)
        assertEquals(com.applovin.mediation.adapter.MaxAdapterError.NOT_INITIALIZED.code, error.errorCode)

        // The first load counts 1 at once. Two seconds later the count is 2, four more give 3 and
        // eight more give 4, so the retry delay doubles from 2 s. Sixty further seconds add
        // nothing, so there are exactly three retries, and the failure reached the callback only
        // once.
        val looper = shadowOf(Looper.getMainLooper())
        assertEquals(1, StandInAdServer.loadCount("max-retry-key"))
        looper.idleFor(2, TimeUnit.SECONDS)
        assertEquals(2, StandInAdServer.loadCount("max-retry-key"))
        looper.idleFor(4, TimeUnit.SECONDS)
        assertEquals(3, StandInAdServer.loadCount("max-retry-key"))
        looper.idleFor(8, TimeUnit.SECONDS)
        assertEquals(4, StandInAdServer.loadCount("max-retry-key"))
        looper.idleFor(60, TimeUnit.SECONDS)
        assertEquals(4, StandInAdServer.loadCount("max-retry-key"))
        assertEquals(1, calls.count { it.first == "onLoadFailed" })
    }

    @Test
    fun aBannerMovesToAnotherContainerAndADisplayFailureIsReportedOnce() {
        // The same nativeAd-type banner setup as above, shown first in container.
        val (banner, proxy) = controller(AdFormat.AdFormatType.nativeAd(), "max-key")
        assertEquals(1, start(banner))
        banner.fetchAd("ad-7", activity, proxy)
        idleUntil { "loaded" in events }
        banner.showAd(activity, proxy, container)
        idleUntil { "shown" in events }
        val other = FrameLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(other)
        // Showing again with another container moves the view: the first container empties and the
        // new one holds the MaxAdView.
        banner.showAd(activity, proxy, other)
        assertEquals(0, container.childCount)
        assertTrue(other.getChildAt(0) is MaxAdView)
        banner.destroy()

        // MAX reports that the banner could not be displayed: one show failure reaches the callback
        val calls = mutableListOf<String>()
        // A second adapter whose BannerListener gets a recording NativeAdCallback and a bundle
        // naming the unit, so onAdDisplayFailed can be fired directly.
        val adapter = AppLovinMediationAdapter(AdapterContext.getInstance(activity))
        val listener = adapter.BannerListener(recordingCallback<NativeAdCallback>(calls), Bundle().apply { putString("", "max-banner") })
        listener.onAdDisplayFailed(StandInAdServer.newAd("max-banner", MaxAdFormat.BANNER), MaxAdapterError.AD_DISPLAY_FAILED)
        // The display failure must reach the callback exactly once.
        assertEquals(1, calls.count { it == "onShowFailed" })
    }

    @Test
    fun aNativeAdLoadedWithoutAContainerFailsItsShow() {
        val (native, proxy) = controller(AdFormat.AdFormatType.banner(), "max-key")
        assertEquals(1, start(native))
        // prepare with a null container still loads, but the later showAd reports "show failed"
        // and never "shown".
        native.prepare("ad-8", activity, null, R.layout.abc_nta_native_ad, proxy)
        idleUntil { "loaded" in events }
        native.showAd(activity, proxy, null)
        assertEquals(listOf("loaded", "show failed"), events)
    }
}
