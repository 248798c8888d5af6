/*
 * Robolectric tests of AdCacheManager's load rules and its config cache. The first test feeds
 * canLoadAd requests that break one rule each and checks the error codes in the order they arrive,
 * then checks that counts from an earlier day are dropped. The second test stores a parsed
 * RemoteConfig, reads it back, and then has restoreCachedLoads fetch the placement again from the
 * fixture back end.
 */
package unnamed

import android.app.Activity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The AdCacheManager rules a load and a show pass, and the config cache round trip. */
@RunWith(RobolectricTestRunner::class)
class AdConfigRulesTest {
    /**
     * Nullable because only cacheRoundTripAndRestore creates a fixture; stop closes it only when
     * one exists.
     */
    private var fx: BridgeAdFixture? = null

    @After
    fun stop() {
        fx?.close()
    }

    /** The errors the rules report, with the listener call they arrive by. */
    private class Heard : ListenerAdapter() {
        val errors = mutableListOf<String>()
        override fun onAdError(adUnitId: String, meta: AdRequest, error: Described) { errors += "cacheMiss ${error.code}" }
        override fun onAdShowFailed(adUnitId: String, meta: AdRequest, error: Described) { errors += "loadError ${error.code}" }
    }

    /**
     * Builds a RemoteConfig the way a server response would give one, by writing the fixture's
     * JSON to a string and parsing it with gson. The default rule allows 2 loads a day and needs
     * 60 seconds between shows.
     */
    private fun remote(placement: String, type: Int = 1, rule: JSONObject = JSONObject().put("minCount", 2).put("maxCount", 60)) =
        AdLoader.gson.fromJson(BridgeAdFixture.config(placement, "interstitial", type = type, rule = rule).toString(), RemoteConfig::class.java)

    private fun request(placement: String, config: RemoteConfig?) = AdRequest().apply {
        setAdUnitId(placement)
        setAdFormat(AdFormatType.interstitial())
        setCallback(config)
    }

    @Test
    fun rulesRefuseWithTheirCodes() {
        val heard = Heard()
        val ok = request("rules-a", remote("rules-a"))
        // Before any Activity exists, the request is refused with -11011 even though its config
        // passes.
        assertFalse(AdCacheManager.canLoadAd(ok, heard, 0))          // no Activity yet
        Robolectric.buildActivity(Activity::class.java).setup()
        assertFalse(AdCacheManager.canLoadAd(request("rules-a", null), heard, -1))
        assertFalse(AdCacheManager.canLoadAd(request("rules-a", remote("rules-a", type = 0)), heard, -1))
        assertTrue(AdCacheManager.canLoadAd(ok, heard, 0))           // passes every rule
        // Without minCount the daily load count sets no limit for placement rules-b.
        assertTrue(AdCacheManager.canLoadAd(request("rules-b", remote("rules-b", rule = JSONObject().put("maxCount", 60))), heard, 0)) // no minCount: no limit
        AdCacheManager.incrementLoadCount("rules-a")
        AdCacheManager.incrementLoadCount("rules-a")
        // Two loads reach minCount 2, so the third is refused with -11004.
        assertFalse(AdCacheManager.canLoadAd(ok, heard, 0))          // minCount loads today
        AdCacheManager.recordRequestTime("rules-a")
        // A request time was just recorded and maxCount is 60 seconds, so the spacing rule refuses
        // with -11009.
        assertFalse(AdCacheManager.canLoadAd(ok, heard, -1))         // shown under maxCount seconds ago
        // One label per refusal above, in the same order; the passing calls add nothing.
        assertEquals(listOf("cacheMiss -11011", "loadError -11010", "loadError -11007", "cacheMiss -11004", "loadError -11009"), heard.errors)

        // The counts of an earlier day do not count: the show time is yesterday's.
        AdPreferences.getInstance(AdLog.getContext()).putLong("rules-a", System.currentTimeMillis() - 86_400_000L)
        assertTrue(AdCacheManager.canLoadAd(ok, heard, 0))
        // Passing the check reset the day's load count to 0.
        assertEquals(0, AdCacheManager.getLoadCount("rules-a"))
    }

    @Test
    fun cacheRoundTripAndRestore() {
        // Kept in fx so that stop closes it even when an assertion fails.
        val f = BridgeAdFixture().also { fx = it }
        val config = remote("cache-a")
        AdCacheManager.cacheResponse("cache-a", AdFormatType.interstitial(), config)
        val cached = AdCacheManager.getCachedResponse("cache-a", AdFormatType.interstitial())
        // Compared as gson JSON, so every serialized field must survive the round trip.
        assertEquals(AdLoader.gson.toJson(config), AdLoader.gson.toJson(cached))
        assertTrue(AdCacheManager.isLoadedRecently(request("cache-a", cached)))

        // A restart re-fetches the cached placements and caches what the back end serves now.
        f.backend.put("cache-a", BridgeAdFixture.config("cache-a", "interstitial", unit = "unit-2").toString())
        val log = AdapterContext.getInstance(f.activity).getAdLog()
        AdCacheManager.restoreCachedLoads(log, log.requestTag, f.activity)
        f.waitFor("re-fetched") {
            AdCacheManager.getCachedResponse("cache-a", AdFormatType.interstitial())?.items?.toString()?.contains("unit-2") == true
        }
        // Exactly one back-end request for cache-a: the restore fetched the placement once.
        assertNotNull(f.backend.received.singleOrNull { it.placement == "cache-a" })
    }
}
