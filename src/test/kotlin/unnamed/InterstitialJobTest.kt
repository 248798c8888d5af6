/*
 * Runs interstitial ads through UnityAdBridge using a BridgeAdFixture, which supplies the bridge,
 * a config back end and a waitFor helper, and is closed after each test. For each ad id a
 * RecordingAdListener3 is registered with ListenerAdAdd before AdLoad, so load and show outcomes
 * land in its calls list. waitFor then blocks until the expected entry appears. Failures reach the
 * listener as loadFailed with a negative code.
 */
package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An interstitial through UnityAdBridge, and the branches it rests on. */
@RunWith(RobolectricTestRunner::class)
class InterstitialJobTest {
    /**
     * JUnit creates one test instance per test method, so each test gets a fresh fixture, closed
     * by stop.
     */
    private val fx = BridgeAdFixture()

    @After
    fun stop() = fx.close()

    @Test
    fun loadsShowsAndCloses() {
        fx.backend.put("inter-main", BridgeAdFixture.config("inter-main", "interstitial").toString()) // id 1 ships
        val l = RecordingAdListener3()
        // The listener is registered before loading so the load result is recorded in l.calls.
        fx.bridge.ListenerAdAdd(1, l)
        fx.bridge.AdLoad(1)
        fx.waitFor("ready") { "ready" in l.calls }
        // CacheHad is true between a ready load and the show, and false after the close.
        assertTrue(fx.bridge.CacheHad(1))

        assertTrue(fx.bridge.AdShow(1, "{}", l))
        fx.waitFor("closed") { "closed" in l.calls }
        // Only the three lifecycle entries are kept, and their order must be ready, shown, closed.
        assertEquals(listOf("ready", "shown", "closed"), l.calls.filter { it in setOf("ready", "shown", "closed") })
        assertFalse(fx.bridge.CacheHad(1))
        // Showing an id with nothing loaded returns false.
        assertFalse(fx.bridge.AdShow(7, "{}", l))
        assertTrue(fx.backend.received.any { it.placement == "inter-main" })
    }

    @Test
    fun refusedConfigReachesListenerWithItsCode() {
        fx.ad(11, "inter-off", BridgeAdFixture.config("inter-off", "interstitial", type = 0))
        val l = RecordingAdListener3()
        fx.bridge.ListenerAdAdd(11, l)
        fx.bridge.AdLoad(11)
        fx.waitFor("error") { l.calls.isNotEmpty() }
        // A config of type 0 is refused with code -11007, and nothing is cached.
        assertEquals(listOf("loadFailed -11007"), l.calls)
        assertFalse(fx.bridge.CacheHad(11))
    }

    @Test
    fun failedLoadsReachListener() {
        // The network has no ad for an empty unit id: the waterfall ends in -11003.
        fx.ad(12, "inter-nofill", BridgeAdFixture.config("inter-nofill", "interstitial", unit = ""))
        // The back end has no config for this placement.
        fx.ad(13, "inter-unknown", null)
        val l = RecordingAdListener3()
        fx.bridge.ListenerAdAdd(12, l)
        fx.bridge.AdLoad(12)
        fx.waitFor("no fill") { l.calls.isNotEmpty() }
        assertEquals("loadFailed -11003", l.calls.single())

        val l2 = RecordingAdListener3()
        fx.bridge.ListenerAdAdd(13, l2)
        fx.bridge.AdLoad(13)
        fx.waitFor("no config") { l2.calls.isNotEmpty() }
        // A placement with no back-end config fails with -11001.
        assertEquals("loadFailed -11001", l2.calls.single())
    }
}
