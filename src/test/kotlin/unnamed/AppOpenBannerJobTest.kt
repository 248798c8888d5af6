/*
 * Checks app-open and banner ads through the UnityAdBridge calls the game makes, with
 * BridgeAdFixture providing the activity, the config back end and the looper waits. Each test
 * serves a config for a shipped ad id, registers a RecordingAdListener3 for that id, loads and
 * shows, then checks the listener's calls in order.
 */
package unnamed

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.applovin.impl.sdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** App-open and banner ads through UnityAdBridge. */
@RunWith(RobolectricTestRunner::class)
class AppOpenBannerJobTest {
    /**
     * A new fixture per test instance. Its init resets the shared loader state, and stop closes
     * its back end.
     */
    private val fx = BridgeAdFixture()

    @After
    fun stop() = fx.close()

    @Test
    fun appOpenShowsAndCloses() {
        fx.backend.put("open-main", BridgeAdFixture.config("open-main", "interstitial").toString()) // id 3 ships
        val l = RecordingAdListener3()
        fx.bridge.ListenerAdAdd(3, l)
        fx.bridge.AdLoad(3)
        fx.waitFor("ready") { "ready" in l.calls }
        // AdOpenShow answers true once the ad is ready, and the close follows asynchronously.
        assertTrue(fx.bridge.AdOpenShow(3, "{}", l))
        fx.waitFor("closed") { "closed" in l.calls }
        assertEquals(listOf("ready", "shown", "closed"), l.calls)
    }

    @Test
    fun bannerLoadsIntoContainerAndHides() {
        fx.backend.put("banner-main", BridgeAdFixture.config("banner-main", "native").toString()) // id 4 ships
        val l = RecordingAdListener3()
        fx.bridge.ListenerAdAdd(4, l)
        fx.bridge.BannerShow2Load(4, "{}")
        // Moves the main looper's clock forward 2 s before waiting for the banner to be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        fx.waitFor("banner shown") { "shown" in l.calls }
        val parent = fx.activity.findViewById<ViewGroup>(R.id.ad_banner_parent)!!
        val container = fx.activity.findViewById<ViewGroup>(R.id.ad_container)!!
        assertTrue(container.childCount > 0)

        // VisibleBannerSet toggles the banner parent between GONE and VISIBLE, and each change is
        // awaited on the looper.
        fx.bridge.VisibleBannerSet(false)
        fx.waitFor("hidden") { parent.visibility == View.GONE }
        fx.bridge.VisibleBannerSet(true)
        fx.waitFor("visible") { parent.visibility == View.VISIBLE }
        // Ad id 8 has no placement mapped in this test, and AdShow answers false for it.
        assertFalse(fx.bridge.AdShow(8, "{}", l))
    }
}
