/*
 * A Robolectric test that loads and shows an interstitial through the bridge and reads the events
 * it sends to a local analytics server. It checks that the config request, load and close events
 * arrive in that order, that they carry the placement and a duration, and that all three share one
 * session id.
 */
package unnamed

import backend.AnalyticsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A shown interstitial's config request, load and close events reach the analytics back end. */
@RunWith(RobolectricTestRunner::class)
class AdEventsJobTest {
    /**
     * The property is set while the field is initialised, before fx is created, so the SDK set up
     * by the fixture already sends events to this server.
     */
    private val analytics = AnalyticsServer.start().also { System.setProperty("analytics.server", it.baseUrl()) }
    private val fx = BridgeAdFixture()

    @After
    fun stop() {
        // Closes the fixture before stopping the server, and clears the property so that later
        // tests do not use a stopped address.
        fx.close()
        System.clearProperty("analytics.server")
        analytics.stop()
    }

    @Test
    fun shownAdReportsRequestLoadAndClose() {
        fx.ad(21, "events-main", BridgeAdFixture.config("events-main", "interstitial"))
        val l = RecordingAdListener3()
        fx.bridge.ListenerAdAdd(21, l)
        fx.bridge.AdLoad(21)
        // Shows only after the listener heard ready, so the show finds a loaded ad.
        fx.waitFor("ready") { "ready" in l.calls }
        fx.bridge.AdShow(21, "{}", l)
        fx.waitFor("close event") { analytics.received().any { it.optString("name") == "ad_closed" } }

        val events = analytics.received()
        val names = events.map { it.optString("name") }
        val request = names.indexOf("adconfig_request")
        val loaded = names.indexOf("ad_loaded")
        val closed = names.indexOf("ad_closed")
        // indexOf gives -1 for a missing event, and a range starting at 0 rejects that, so all
        // three events must be present and in order.
        assertTrue("$names", request in 0 until loaded && loaded < closed)
        assertEquals("events-main", events[loaded].getJSONObject("params").getString("ad_unit_id"))
        assertTrue(events[closed].getJSONObject("params").has("duration"))
        val session = events[request].getJSONObject("session").getString("session_id")
        assertTrue(session.isNotEmpty())
        // The load and close events must carry the same session id as the config request.
        assertTrue(listOf(loaded, closed).all { events[it].getJSONObject("session").getString("session_id") == session })
    }
}
