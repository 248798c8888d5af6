/*
 * Tests small core pieces: run-time and persisted key values, DeviceIdentity, ConfigItem parsing,
 * AdSession's tracker and price, BundleBuilder, GlobalListenerRegistry, AsyncTaskRunner and the
 * ErrorCode table. Everything works on the Robolectric application context, and singletons are
 * checked with assertSame.
 */
package unnamed

import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The core utilities (ApiResult and AdUnitConfig.getValue are tested elsewhere). */
@RunWith(RobolectricTestRunner::class)
class CoreUtilitiesJobTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Polls every 10 ms for up to 10 s without running the looper, because the awaited work runs
     * on other threads. The final assert turns a timeout into a failure.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(check())
    }

    @Test
    fun keyValuesGoThroughLogger() {
        // storeValue keeps a value for the run only. persistValue also writes it to the
        // "logger_values" preferences, as the next checks show, and a missing key gives the
        // fallback.
        storeValue("run-value", "ku.run")
        persistValue("kept-value", "ku.kept")
        assertEquals("run-value", loadValue("fallback", "ku.run"))
        assertEquals("kept-value", loadValue("fallback", "ku.kept"))
        assertEquals("kept-value", context.getSharedPreferences("logger_values", 0).getString("ku.kept", null))
        assertEquals("fallback", loadValue("fallback", "ku.missing"))
    }

    @Test
    fun deviceIdentityFromStoredConfig() {
        val identity = DeviceIdentity.getInstance()
        assertSame(identity, DeviceIdentity.getInstance())
        // nothing stored yet: the built-in (empty) value
        assertEquals("", identity.getPrefixedValue())
        // Once a value is saved under AdLog.logKey, the cached, prefixed and default getters all
        // return it.
        ConfigStore.save(context, AdLog.logKey(), JSONObject().put("", "device-42"))
        assertEquals("device-42", identity.loadCachedValue())
        assertEquals("device-42", identity.getPrefixedValue())
        assertEquals("device-42", identity.getDefaultValue())
    }

    @Test
    fun configItemFromJson() {
        // every field is read under the hidden (empty) key
        assertEquals("777777", ConfigItem.fromJson("""{"": 7}""").toString())
        val named = ConfigItem.fromJson("""{"": "slot-a"}""")
        assertEquals(listOf(-1, "slot-a", "slot-a", "slot-a"), listOf(named.getPriority(), named.getSlotId(), named.getPayload(), named.getSignature()))
        assertEquals("-1-1", ConfigItem.fromJson("{}").toString())
    }

    @Test
    fun sessionTrackerAndPrice() {
        // The tracker's value comes from the first ads entry, while prepareTracker takes the data
        // object's value. With no ads, prepareTracker answers false and the value is "".
        val ads = listOf(JSONObject().put("", "net-from-ads"))
        val session = AdSession("unit-1", "main", AdFormat.getInterstitial(), "applovin", "bid", "req", "tag", 1.5,
            JSONObject().put("", "net-from-data"), ads)
        assertEquals("net-from-ads", session.tracker.getValue())
        assertTrue(session.prepareTracker())
        assertEquals("net-from-data", session.tracker.prepareTracker())
        val bare = AdSession("unit-2", "main", AdFormat.getBanner(), "applovin", "", "", "", 0.0, JSONObject().put("", "x"), emptyList())
        assertFalse(bare.prepareTracker())
        assertEquals("", bare.tracker.getValue())

        // priceStr as the adapters read it: formatPrice's divisor is hidden, so the plain price
        fun priced(json: JSONObject) = AdUnitConfig("unit-1", "banner", "applovin", json).priceStr
        // priceStr accepts a number or a numeric string and prints it as given. A missing price
        // becomes "0.0".
        assertEquals("2.5", priced(JSONObject().put("", 2.5)))
        assertEquals("0.35", priced(JSONObject().put("", "0.35")))
        assertEquals("0.0", priced(JSONObject()))
    }

    @Test
    fun bundleBuilderChains() {
        val builder = BundleBuilder(Bundle())
        val extra = Bundle().apply { putString("source", "cache") }
        // putAll(null) adds nothing, leaving four keys, and build returns the builder's own bundle
        // rather than a copy.
        val bundle = builder.putInt("count", 2).putString("unit", "u1").putDuration("elapsed", 1500L)
            .putAll(extra).putAll(null).build()
        assertSame(bundle, builder.bundle)
        assertEquals(4, bundle.size())
        assertEquals(listOf<Any?>(2, "u1", 1500L, "cache"),
            listOf(bundle.getInt("count"), bundle.getString("unit"), bundle.getLong("elapsed"), bundle.getString("source")))
    }

    @Test
    fun listenerRegistryIsOneReadOnlySet() {
        val registry = GlobalListenerRegistry.getInstance()
        assertSame(registry, GlobalListenerRegistry.getInstance())
        assertTrue(registry.listeners.isEmpty())
        // The listener set is read-only: adding through a mutable cast throws
        // UnsupportedOperationException.
        assertTrue(runCatching { (registry.listeners as MutableSet<RegistryListener>).add(object : RegistryListener {}) }
            .exceptionOrNull() is UnsupportedOperationException)
    }

    @Test
    fun asyncTaskRunnerRunsThroughTaskExecutor() {
        val runner = AsyncTaskRunner(AdLog(context))
        assertFalse(runner.isExecuted)
        // Before execute the runner reports not executed and no task state.
        assertNull(runner.getTaskState())
        val ran = CopyOnWriteArrayList<String>()
        val gate = CountDownLatch(1)
        // The latch holds the task, so RUNNING can be seen. The task records the name of the
        // thread it runs on, "ad-task".
        runner.execute { gate.await(); ran.add(Thread.currentThread().name) }
        assertTrue(runner.isExecuted)
        assertEquals(TaskState.RUNNING, runner.getTaskState())
        gate.countDown()
        waitUntil { runner.getTaskState() == TaskState.FINISHED }
        // The runner accepts a second task after the first finishes and runs it in order.
        runner.execute { ran.add("second") }
        waitUntil { runner.getTaskState() == TaskState.FINISHED && ran.size == 2 }
        assertEquals(listOf("ad-task", "second"), ran)
    }

    @Test
    fun errorCodeTable() {
        val table = with(ErrorCode) {
            listOf(getError11001(), getError11002(), getError11003(), getError11004(), getError11005(), getError11006(),
                getError11007(), getError11008(), getError11009(), getError11010(), getError11011(), getError11012())
        }
        // Getter n gives code -11000 - n, so the first is -11001 and the twelfth is -11012.
        assertEquals((1..12).map { -11000 - it }, table.map { it.code })
        assertTrue(table.all { it.label.isEmpty() })
        // The four named fields are the same values the matching getters return.
        assertEquals(listOf(table[2], table[4], table[7], table[10]),
            listOf(ErrorCode.error11003, ErrorCode.error11005, ErrorCode.error11008, ErrorCode.error11011))
        // toString of the first code is the text "-11001}".
        assertEquals("-11001}", table[0].toString())
        // An ErrorCode built directly keeps its code 0 and empty label when read through
        // Described.
        val unnamed: Described = ErrorCode(0, "")
        assertEquals(listOf<Any>(0, ""), listOf(unnamed.code, unnamed.label))
    }
}
