/*
 * Runs a rewarded ad through UnityAdBridge with a BridgeAdFixture. It checks the full sequence
 * ready, shown, one reward, closed, both for load-then-show and for AdRewardShow2Load, which loads
 * when nothing is cached and shows once ready. A show with nothing loaded returns false and
 * reports -11010 to the listener.
 */
package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A rewarded ad through UnityAdBridge. */
@RunWith(RobolectricTestRunner::class)
class RewardedJobTest {
    private val fx = BridgeAdFixture()
    /**
     * The exact call list expected for one watched ad, including a reward count of 1.
     */
    private val watched = listOf("ready", "shown", "rewarded 1 reward", "closed")

    @After
    fun stop() = fx.close()

    @Test
    fun loadsShowsRewardsAndLoadsAgainOnShow2Load() {
        fx.backend.put("reward-main", BridgeAdFixture.config("reward-main", "rewarded").toString()) // id 2 ships
        val l = RecordingAdListener3()
        fx.bridge.ListenerAdAdd(2, l)
        fx.bridge.AdRewardLoad(2)
        fx.waitFor("ready") { "ready" in l.calls }
        assertTrue(fx.bridge.AdRewardShow(2, "{}", l))
        fx.waitFor("closed") { "closed" in l.calls }
        assertEquals(watched, l.calls)

        // Nothing is loaded now: AdRewardShow2Load loads one and shows it when it is ready.
        l.calls.clear()
        fx.bridge.AdRewardShow2Load(2, "{}", l)
        fx.waitFor("closed again") { "closed" in l.calls }
        assertEquals(watched, l.calls)
    }

    @Test
    fun showBeforeLoadFailsToListener() {
        fx.ad(5, "reward-cold", BridgeAdFixture.config("reward-cold", "rewarded"))
        val l = RecordingAdListener3()
        // The false return comes at once, while the failure reaches the listener later, hence the
        // wait.
        assertFalse(fx.bridge.AdRewardShow(5, "{}", l))
        fx.waitFor("failure") { l.calls.isNotEmpty() }
        assertEquals(listOf("showFailed -11010"), l.calls)
    }
}
