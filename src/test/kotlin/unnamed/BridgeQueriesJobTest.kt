/*
 * Tests the bridge's query-style calls against local servers: AbTestServer for A/B assignments and
 * the clock offset, and AnalyticsServer for page events. It also checks lifecycle-based foreground
 * tracking and permission checks. setUp points the abtest.server property at the server and sets
 * UnityPlayer.currentActivity before any bridge call, and tearDown undoes both. Asynchronous
 * answers are awaited with awaitMain, which runs the main looper.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.os.Looper
import backend.AbTestServer
import backend.AnalyticsServer
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

/** The bridge's A/B and time listeners, page events, dispatchers and the branch targets they rest on. */
@RunWith(RobolectricTestRunner::class)
class BridgeQueriesJobTest {

    private lateinit var server: AbTestServer
    /**
     * The controller is kept, not just the activity, so the foreground test can pause, stop,
     * restart and resume it.
     */
    private lateinit var activity: ActivityController<Activity>
    private val bridge = UnityAdBridge.sInstance

    @Before
    fun setUp() {
        server = AbTestServer.start()
        System.setProperty("abtest.server", server.baseUrl())
        activity = Robolectric.buildActivity(Activity::class.java).setup()
        UnityPlayer.currentActivity = activity.get()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("abtest.server")
    }

    @Test
    fun abListenerHearsTheValueTheBackEndAssigned() {
        server.assignGroup("group-b")
        server.assign("coins", """{"amount":200}""")
        val heard = mutableListOf<Pair<String, String>>()

        // The listener is registered for "coins" before the request, so the assignment in the
        // response reaches it on the main thread.
        bridge.ListenerAbAdd("coins", AbListener { key, value -> heard += key to value })
        bridge.RequestAbPost("""{"level":3}""")
        awaitMain { heard.isNotEmpty() }

        assertEquals("coins", heard.single().first)
        assertEquals(200, JSONObject(heard.single().second).getInt("amount"))
        assertEquals("group-b", AbTestManager.getInstance().groupId)
        assertEquals(200, AbTestManager.getInstance().getConfig("coins").getInt("amount"))
        // The last request received must name the listened key and carry the posted data, level 3.
        val request = JSONObject(server.received().last())
        assertTrue(request.getJSONArray("keys").toString().contains("\"coins\""))
        assertEquals(3, request.getJSONObject("data").getInt("level"))
    }

    @Test
    fun ntpListenerHearsTheSyncedTimeOnceAndNotAfterRemoval() {
        val hour = 3_600_000L
        // The server's clock runs one hour (3,600,000 ms) ahead, so the synced time should be
        // about now plus one hour.
        server.setClockOffset(hour)
        val kept = mutableListOf<Long>()
        val removed = mutableListOf<Long>()
        val keptListener = NtpListener { kept += it }
        val removedListener = NtpListener { removed += it }

        bridge.ListenerNtpAdd(keptListener)
        bridge.ListenerNtpAdd(removedListener)
        // Removed before any sync completes, so this listener must never be called.
        bridge.ListenerNtpRemove(removedListener)
        awaitMain { kept.isNotEmpty() }
        // Idles a further 500 ms with a condition that never holds, to catch a second delivery.
        // kept must still hold one value.
        awaitMain(500) { false }

        val sync = AbTestManager.getInstance().timeSync
        assertEquals(1, kept.size)
        assertTrue(removed.isEmpty())
        assertTrue(sync.isSynced)
        assertTrue(abs(sync.time - (System.currentTimeMillis() + hour)) < 5_000)
        // The bridge is a singleton, so the listener is removed to keep it out of later tests.
        bridge.ListenerNtpRemove(keptListener)
    }

    @Test
    fun pageEventsAreReportedWithTheirParameters() {
        val analytics = AnalyticsServer.start()
        System.setProperty("analytics.server", analytics.baseUrl())
        // the per-ad config key is made of hidden parts: for ad 901 it is "901" (an id no other test uses,
        // as the bridge keeps its ad controllers)
        ConfigStore.save(bridge.context, "ad_config", JSONObject().put("901", "unit-901"))

        // Both calls for ad 901 should send an analytics event carrying the page parameter from
        // the JSON.
        bridge.ClickPageAd(901, """{"page":"shop"}""")
        bridge.ShowPageAd(901, """{"page":"shop"}""")
        // A lambda, so each check reads the latest events the server has received.
        val events = { name: String -> analytics.received().filter { it.optString("name") == name } }
        awaitMain { events("ad_page_click").isNotEmpty() && events("ad_page_show").isNotEmpty() }

        for (name in listOf("ad_page_click", "ad_page_show")) {
            assertEquals("shop", events(name).first().getJSONObject("params").getString("page"))
        }
        System.clearProperty("analytics.server")
        analytics.stop()
    }

    @Test
    fun dispatchersReturnTheirDefaultsForUnknownKeys() {
        // Covers an unknown key and the empty key. Getters must return 0, 0L, "" or false, and
        // setters must not throw, even with null values.
        for (key in listOf("anything", "")) {
            assertEquals(0, bridge.Intget(key))
            assertEquals(0L, bridge.Longget(key))
            assertEquals("", bridge.Stringget(key, "query"))
            assertEquals("", bridge.Stringget(key, null))
            assertFalse(bridge.sI(key))
            bridge.ValKeySet(key, "1")
            bridge.ValKeySet(key, null)
            bridge.ObjectSet(key, null)
            bridge.nO(key)
            bridge.pmuJ(key, "https://example.com")
            bridge.pmuJ(key, null)
        }
        // Runs anything the calls above posted, so a throw there would fail this test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun foregroundFollowsTheActivityLifecycle() {
        val tracker = ActivityTracker.getInstance()
        // The activity was resumed in setUp, so the tracker starts in the foreground. Stopping
        // clears it, and restarting and resuming restore it.
        assertTrue(tracker.isForeground)
        activity.pause().stop()
        assertFalse(tracker.isForeground)
        activity.restart().resume()
        assertTrue(tracker.isForeground)
    }

    @Test
    fun permissionCheckFollowsWhatWasGranted() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric grants no CAMERA permission until grantPermissions is called. A blank
        // permission name always answers false.
        assertFalse(DeviceUtils.hasPermission(app, Manifest.permission.CAMERA))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(DeviceUtils.hasPermission(app, Manifest.permission.CAMERA))
        assertFalse(DeviceUtils.hasPermission(app, " "))
    }

    /** Runs the main looper until done() holds (false after timeoutMs). */
    private fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
