/*
 * Drives the click-rate limiter through CipherUtil.getStats(). Impressions and clicks are recorded
 * on the stats tracker, and reportRule checks a placement against a RemoteConfig.ConfigRule,
 * returning 2 while blocked and 0 otherwise. The events this produces are awaited at a local
 * AnalyticsServer, which the analytics.server property points to for each test and which is
 * cleared afterwards. Counts accumulate per placement, so the order of record and check calls
 * decides each outcome.
 */
package unnamed

import android.os.Looper
import backend.AnalyticsServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The click-rate limiter, run by its owner CipherUtil.Stats (reportRule) with counts from the tracker. */
@RunWith(RobolectricTestRunner::class)
class ImpressionLimiterJobTest {
    private lateinit var analytics: AnalyticsServer

    @Before
    fun startAnalytics() {
        analytics = AnalyticsServer.start()
        System.setProperty("analytics.server", analytics.baseUrl())
    }

    @After
    fun stopAnalytics() {
        System.clearProperty("analytics.server")
        analytics.stop()
    }

    @Test
    fun clickRateAtThresholdBlocksAndClears() {
        val app = RuntimeEnvironment.getApplication()
        val stats = CipherUtil.getStats()
        // after 4 shows, block at a click rate of 50 %; a block lasts 2 checks (minCount from maxSize)
        val rule = RemoteConfig.ConfigRule(interval = 4, duration = 50, maxSize = 2, limit = 100)

        // Three shows with two clicks would be a 67 % rate, but no rate is judged until the show
        // count reaches the interval of 4.
        repeat(3) { stats.tracker.recordImpression("placement-a", "net") }
        repeat(2) { stats.tracker.recordClick("placement-a", "net") }
        assertEquals(0, stats.reportRule(app, "placement-a", rule)) // 3 shows: fewer than interval

        stats.tracker.recordImpression("placement-a", "net")
        // The threshold is inclusive: 2 clicks over 4 shows gives exactly the rule's 50, and that
        // blocks.
        assertEquals(2, stats.reportRule(app, "placement-a", rule)) // 2/4 = 50 %: blocked
        assertEquals(0, stats.limiter(app).getStore().getImpressions("placement-a")) // and its counts cleared
        assertEquals(2, stats.reportRule(app, "placement-a", rule))
        assertEquals(2, stats.reportRule(app, "placement-a", rule))
        assertEquals(0, stats.reportRule(app, "placement-a", rule)) // block lifted after 2 checks

        // placement-b keeps its own counts, untouched by placement-a's block and clearing.
        repeat(4) { stats.tracker.recordImpression("placement-b", "net") }
        stats.tracker.recordClick("placement-b", "net")
        assertEquals(0, stats.reportRule(app, "placement-b", rule)) // 1/4 = 25 %: free

        // the cleared window (4 shows, 2 clicks in all) and each click went out through EventLogger
        val window = awaitEvent { it.optString("action") == "placement-a" && it.optInt("value") == 4 && it.has("params") && it.getJSONObject("params").length() > 0 }
        assertEquals("2", window.getJSONObject("params").getString(""))
        awaitEvent { it.optString("action") == "placement-b" && it.optInt("value") == 4 } // the click after 4 shows
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and returning the first matching received
     * event, then sleeping 50 ms. On timeout it fails with everything received.
     */
    private fun awaitEvent(match: (JSONObject) -> Boolean): JSONObject {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            analytics.received().firstOrNull(match)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("event not received; got ${analytics.received()}")
    }
}
