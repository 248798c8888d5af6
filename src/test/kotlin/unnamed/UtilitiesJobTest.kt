/*
 * Tests a group of utilities. These are AdPrefetcher and PrefetchRequest against a local
 * PrefetchServer, the fallback to a cached response on failure, DebugInfoReporter's log dump,
 * FileFlagStore reading flags from file names, VersionChecker, the file, network and date helpers,
 * and HttpDnsResolver. Several of these run on other threads or report only through logs, so
 * waitFor polls a condition while idling the main looper, and logs reads ShadowLog messages by
 * tag. The tests touch process-wide singletons and system properties, so tearDown stops any server
 * and clears prefetch.server.
 */
package unnamed

import android.content.Context
import android.os.FileObserver
import android.os.Looper
import android.util.Log
import backend.PrefetchServer
import com.alibaba.sdk.android.httpdns.HttpDns
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.net.UnknownHostException
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog

/** The utilities do what they say. */
@RunWith(RobolectricTestRunner::class)
class UtilitiesJobTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Set only by the prefetch test, and stopped by tearDown if present.
     */
    private var server: PrefetchServer? = null

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("prefetch.server")
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each pass so posted callbacks
     * run. On timeout it fails with the awaited description.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * In-memory KeyValueStore where getInt falls back to the caller's default for any key not put,
     * so an empty store reads every key as its default.
     */
    private class MemoryStore(vararg entries: Pair<String, Int>) : KeyValueStore {
        val values = mutableMapOf(*entries)
        override fun getInt(key: String, defaultValue: Int) = values[key] ?: defaultValue
        override fun putInt(key: String, value: Int) {
            values[key] = value
        }
    }

    /**
     * Changes the version code Robolectric's package manager reports for this app, so the code
     * under test sees a new app version.
     */
    private fun setVersionCode(code: Long) {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).setLongVersionCode(code)
    }

    @Test
    fun prefetcherRequestsOnUpgradeAndCachesTheBackEndResponse() {
        // Upgrade from 4 to 5 with slots 3 and 5 configured. The network check names its
        // permission and service with hidden (empty) strings, so the code finds no network:
        // the request is reported as an error and loading stops.
        setVersionCode(5)
        // Slots 3 and 5 are saved under prefetchSlotIds in the app_config kept by ConfigStore.
        ConfigStore.save(context, "app_config", JSONObject().put("prefetchSlotIds", JSONArray(listOf(3, 5))))
        val store = MemoryStore("" to 4)
        // Set beforehand so the test can see init's failure path clear it.
        AdPrefetcher.isLoading = true
        AdPrefetcher.instance.init(context, store)
        // Exactly one ErrorReporter log is expected after init.
        waitFor("the no-network report") { logs("ErrorReporter").size == 1 }
        assertFalse(AdPrefetcher.isLoading)
        assertEquals(5, store.values[""])
        // A request by id also finds no network and adds a second ErrorReporter log.
        AdPrefetcher.instance.requestByIdAsync(9)
        waitFor("the second no-network report") { logs("ErrorReporter").size == 2 }

        // The request the prefetcher makes when there is network, against the back end.
        val backEnd = PrefetchServer.start().also { server = it }
        backEnd.put(3, JSONObject().put("slotId", 3).toString())
        backEnd.put(4, JSONObject().put("slotId", 4).toString())
        // the answer has the data of the slots asked for that the back end has (3, not 5), under the hidden keys
        val response = JSONObject().put("", JSONObject().put("", JSONArray().put(JSONObject().put("slotId", 3))).toString()).toString()
        System.setProperty("prefetch.server", backEnd.baseUrl().replace("127.0.0.1", "localhost"))
        // The request is built and run directly, with AdPrefetcher.instance as its callback, so it
        // reaches the back end even though the network check above finds none.
        PrefetchRequest(context).setSlotIds(intArrayOf(3, 5)).setPrefetch(true).setCallback(AdPrefetcher.instance).execute()
        // Success is seen through ResponseCache, which must end up holding exactly the expected
        // response text.
        waitFor("the cached response") { ResponseCache.getInstance().load() == response }
        val sent = JSONObject(backEnd.received().single())
        // The request body lists both slots asked for, 3 and 5, and sets prefetch to true.
        assertEquals(JSONArray(listOf(3, 5)).toString(), sent.getJSONArray("slotIds").toString())
        assertTrue(sent.getBoolean("prefetch"))

        // A server error and a missing server setting both come back as failures.
        backEnd.failWith(500)
        // PrefetchReporter logs each failure with its slot list, here [7], and the reason, here
        // HTTP 500.
        PrefetchRequest(context).setSlotIds(intArrayOf(7)).setCallback(AdPrefetcher.instance).execute()
        waitFor("the HTTP failure") { logs("PrefetchReporter").any { it.contains("[7]") && it.contains("HTTP 500") } }
        System.clearProperty("prefetch.server")
        // With prefetch.server cleared, the request for slot 8 fails with a no prefetch server
        // message.
        PrefetchRequest(context).setSlotIds(intArrayOf(8)).setCallback(AdPrefetcher.instance).execute()
        waitFor("the setting failure") { logs("PrefetchReporter").any { it.contains("[8]") && it.contains("no prefetch server") } }
    }

    @Test
    fun failureFallsBackToTheCachedResponseOnceWithoutLooping() {
        AdPrefetcher.instance.init(context, MemoryStore())
        // The cached response cannot be parsed as JSON.
        ResponseCache.getInstance().save("not json")
        AdPrefetcher.isLoading = true
        // The cached response fails to parse, which fails again: that second failure must not
        // go back to the cache (it recursed until the stack overflowed).
        AdPrefetcher.instance.onFailure("down", listOf(1, 2), false, "timeout")
        assertFalse(AdPrefetcher.isLoading)
        assertEquals(2, logs("PrefetchReporter").count { it.contains("[1, 2]") })
    }

    @Test
    fun debugInfoReporterLogsItsSections() {
        // The previous debug setting is restored in finally because AdLog.debugLog is shared.
        val wasDebug = AdLog.debugLog.isEnabled
        AdLog.debugLog.isEnabled = true // the dump is a debug log
        try {
            ConfigStore.save(context, "app_config", JSONObject()) // a stored config without its sections
            DebugInfoReporter.report(context)
            ConfigStore.save(context, "app_config", JSONObject().put("", JSONObject().put("", "7")))
            DebugInfoReporter.report(context)
        } finally {
            AdLog.debugLog.isEnabled = wasDebug
        }
        // Logs from the Logger tag and from the reporter's own tag are joined, and the dump must
        // name the package.
        val dump = logs("Logger").joinToString("\n") + logs(DebugInfoReporter.logTag).joinToString("\n")
        assertTrue(dump, dump.contains(context.packageName))
        // The section lookups all use the hidden (empty) key, whose branch is the device id.
        assertTrue(dump, dump.contains(DeviceUtils.getDeviceId(context)))
    }

    @Test
    fun fileFlagStoreReadsFlagsFromFileNamesAndRereadsOnChange() {
        // Nobody calls Store.init, so the store reads its default directory under external storage.
        val dir = File(context.cacheDir, "external").apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath())
        File(dir, "night_mode").createNewFile()
        File(dir, "debug_menu").createNewFile()
        // Resets the singleton by reflection so getInstance builds a fresh store that reads this
        // directory.
        FileFlagStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val store = FileFlagStore.getInstance()
        // The separator is hidden (empty), so every name is a bare flag with the default value.
        assertEquals(FileFlagStore.defaultValue, FileFlagStore.getString("night_mode"))
        // Each file name becomes one key.
        assertEquals(setOf("night_mode", "debug_menu"), store.keys())
        assertFalse(FileFlagStore.isTrueKey("night_mode"))
        assertFalse(FileFlagStore.isTrue("night_mode"))
        // An absent flag gives null, not the default value.
        assertNull(FileFlagStore.getString("missing"))

        File(dir, "new_flag").createNewFile()
        // Creating a file should reach the store's watcher, and waitFor gives it time to pick up
        // new_flag.
        waitFor("the directory change") { FileFlagStore.getString("new_flag") != null }

        // Readers on other threads never see the watcher's reload half done.
        val watcher = store.privateField("watcher") as FileObserver
        // Forces 5,000 reloads on another thread by calling the watcher's onEvent directly while
        // this loop reads. With three files present, the key count must stay 3 and night_mode must
        // never be missing mid-reload.
        val reloads = Thread { repeat(5000) { watcher.onEvent(FileObserver.MODIFY, "new_flag") } }.apply { start() }
        while (reloads.isAlive) {
            assertNotNull(FileFlagStore.getString("night_mode"))
            assertEquals(3, store.keys()?.size)
        }
    }

    @Test
    fun versionCheckerRecordsVersionCodes() {
        setVersionCode(12)
        val store = PrefStoreProvider.getStore(context)
        // Seeded with 0 before the first check.
        store.putInt("", 0)
        VersionChecker.checkVersionChange(context)
        // First, previous and current version share the hidden (empty) key: the current one stays.
        assertEquals(12, store.getInt("", -1))
        setVersionCode(13)
        VersionChecker.checkVersionChange(context)
        // After the upgrade to 13 the check records 13.
        assertEquals(13, store.getInt("", -1))
    }

    @Test
    fun fileNetworkAndDateUtilities() {
        val path = File(context.filesDir, "dir/sub/data.bin").path
        // prepareFile creates the dir/sub directories and returns a file that exists.
        assertTrue(FileUtils.prepareFile(path, true).exists())
        assertTrue(FileUtils.writeBytes(byteArrayOf(1, 2, 3), path))
        assertEquals(listOf<Byte>(1, 2, 3), File(path).readBytes().toList())
        // An empty path makes writeBytes return false rather than throw.
        assertFalse(FileUtils.writeBytes(byteArrayOf(1), ""))
        // The default charset name is hidden (empty): the string helpers find no charset.
        assertFalse(FileUtils.writeString("text", path))
        // readFile gives null both for this file and for an empty path.
        assertNull(FileUtils.readFile(path))
        assertNull(FileUtils.readFile(""))
        // readStream decodes with the named charset, so é survives a UTF-8 round trip, and a null
        // stream gives an empty string.
        assertEquals("héllo", FileUtils.readStream(ByteArrayInputStream("héllo".toByteArray()), "UTF-8"))
        assertEquals("", FileUtils.readStream(null, "UTF-8"))
        FileUtils.createDirectory(File(context.filesDir, "made").path)
        assertTrue(File(context.filesDir, "made").isDirectory)

        // The permission and service names are hidden (empty): no network is seen, and nothing throws.
        assertEquals(NetworkUtils.networkUnknown, NetworkUtils.getNetworkType(context))
        assertFalse(NetworkUtils.isNetworkAvailable(context))
        assertFalse(NetworkUtils.isWifiConnected(context))
        assertFalse(NetworkUtils.isConnected(context))
        assertFalse(NetworkUtils.isProxyEnabled(context))

        // 150,000 ms is 2.5 minutes and the result is "2", so the fraction is dropped.
        assertEquals("2", DateUtils.millisToMinutes(150_000))
        val date = DateUtils.parseDate("2024-03-05", "yyyy-MM-dd")!!
        assertEquals("05.03.2024", DateUtils.formatDate(date, "dd.MM.yyyy"))
        // Text that does not fit the pattern gives null.
        assertNull(DateUtils.parseDate("not a date", "yyyy-MM-dd"))
        // formatTime on raw millis must match formatDate on a Date built from the same millis.
        assertEquals(DateUtils.formatDate(java.util.Date(date.time), "yyyy"), DateUtils.formatTime(date.time, "yyyy"))
        // formatMillis returns an empty string for this time.
        assertEquals("", DateFormatter.formatMillis(date.time))
    }

    @Test
    fun httpDnsResolverPreResolvesAndFallsBackToTheSystem() {
        // The account and secret come from system properties, which are cleared in finally so
        // later tests are unaffected.
        System.setProperty("httpdns.account", "test-account")
        System.setProperty("httpdns.secret", "test-secret")
        try {
            // The saved app config names localhost, which the test then expects to be
            // pre-resolved.
            ConfigStore.save(context, "app_config", JSONObject().put("", "localhost"))
            HttpDnsResolver.initHttpDns(context)
            val service = HttpDns.getService(context, "test-account", "test-secret")
            // getService with the same account and secret gives the service initHttpDns set up,
            // and the wait lasts until it holds an address for localhost.
            waitFor("the pre-resolved host") { service.getIpByHostAsync("localhost") != null }

            val resolver = HttpDnsResolver.getOrCreate(context)!!
            // A pre-resolved host returns its address list, an IP literal still resolves, and an
            // unknown host throws UnknownHostException, as a system lookup would.
            assertEquals(listOf(InetAddress.getByName("127.0.0.1")), resolver.lookup("localhost"))
            assertNotNull(resolver.lookup("127.0.0.1"))
            assertThrows(UnknownHostException::class.java) { resolver.lookup("no-such-host.invalid") }
        } finally {
            System.clearProperty("httpdns.account")
            System.clearProperty("httpdns.secret")
        }
    }
}
