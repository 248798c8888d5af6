/*
 * Checks that game events passed to kcarT on UnityAdBridge.sInstance reach a local AnalyticsServer
 * with their id, name and params, and that a call with an unrecognised name sends nothing. Before
 * each test the server is started, the analytics.server system property is pointed at its base URL
 * and a set-up Activity is installed as UnityPlayer.currentActivity. After each test both the
 * property and the server are cleared. awaitEvent polls the server's received list while draining
 * the main looper.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import backend.AnalyticsServer
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A game event from the engine (kcarT) reaches the analytics back end with its parameters. */
@RunWith(RobolectricTestRunner::class)
class GameEventJobTest {
    private lateinit var analytics: AnalyticsServer

    @Before
    fun startAnalytics() {
        analytics = AnalyticsServer.start()
        System.setProperty("analytics.server", analytics.baseUrl())
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stopAnalytics() {
        System.clearProperty("analytics.server")
        analytics.stop()
    }

    @Test
    fun kcarTSendsGameEventsOnly() {
        UnityAdBridge.sInstance.kcarT(7, "not_a_game_event", "{\"level\":\"1\"}")
        UnityAdBridge.sInstance.kcarT(512, "level_end", "{\"level\":\"3\",\"coins\":\"40\"}")

        // The level_end event is found by name rather than taken as the first one received,
        // because the rejected not_a_game_event call is issued first.
        val event = awaitEvent { it.optString("name") == "level_end" }
        assertEquals(512, event.getInt("id"))
        val params = event.getJSONObject("params")
        assertEquals("3", params.getString("level"))
        assertEquals("40", params.getString("coins"))

        UnityAdBridge.sInstance.kcarT(513, "level_start", "")
        // Waiting for the later level_start event, id 513, gives the earlier rejected call time to
        // have been sent if it ever would be, so the none check that follows means something.
        awaitEvent { it.optString("name") == "level_start" && it.optInt("id") == 513 }
        assertTrue(analytics.received().none { it.optString("name") == "not_a_game_event" })
    }

    /**
     * Polls for up to 10 seconds. Each pass idles the main looper so posted work runs, returns the
     * first received event that matches, and otherwise sleeps 50 ms. On timeout it fails with
     * everything received so far.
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
