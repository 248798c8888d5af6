/*
 * Checks how RemoteConfig.parse fills a config and its rule from JSON, with fixed defaults for
 * anything missing. It also checks how ConfigLists.isMatch pairs a format name with a listed unit,
 * and how AdUnitConfig.getValue recovers a network unit id encrypted for its own ad unit.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** RemoteConfig.parse / ConfigRule.parse with their defaults, ConfigLists.isMatch; the network unit id cipher. */
@RunWith(RobolectricTestRunner::class)
class ConfigParseJobTest {

    @Test
    fun parseDefaultsAndListMatch() {
        // Nothing set: every default
        val empty = RemoteConfig.parse("{}")
        assertEquals("", empty.name)
        assertEquals(-1, empty.type)
        assertEquals("", empty.url)
        assertTrue(empty.items.isEmpty())
        val rule = empty.ruleConfig
        assertNull(rule.type)
        // Counts, start delay and retry count default to 0.
        assertEquals(listOf(0, 0, 0, 0), listOf(rule.minCount, rule.maxCount, rule.startDelay, rule.retryCount))
        // In order: limit 80, interval 10, duration 30, maxSize 300, batchSize 10 and timeout 300.
        assertEquals(listOf(80, 10, 30, 300, 10, 300), listOf(rule.limit, rule.interval, rule.duration, rule.maxSize, rule.batchSize, rule.timeout))
        assertEquals(0, rule.refreshInterval)
        assertNull(rule.tag)

        // A config that carries the ad list (under the hidden key) and no rule object: items parsed, rule defaults
        val withItems = RemoteConfig.parse("""{"": [{"unit-1": {"price": 2}}]}""")
        // Each item maps a unit to its settings kept as JSON text.
        assertEquals("""{"price":2}""", (withItems.items[0] as Map<*, *>)["unit-1"])
        assertEquals(80, withItems.rule.limit)

        // A config that carries the rule object: its values replace the defaults
        val withRule = RemoteConfig.parse("""{"": {"": 5, "refreshInterval": 45}}""")
        assertEquals(5, withRule.rule.limit)
        // The single value 5 shows up both as the rule's limit and, as the string "5", as its
        // type.
        assertEquals("5", withRule.rule.type)
        assertEquals(45, withRule.rule.refreshInterval)

        // Malformed JSON throws instead of falling back to defaults.
        assertThrows(JSONException::class.java) { RemoteConfig.parse("not json") }

        // isMatch: the format's name and a unit listed for that format
        val listed = ConfigLists.getPrimaryList()[0]
        for (format in listOf(AdFormat.getNative(), AdFormat.getInterstitial(), AdFormat.getRewarded(), AdFormat.getBanner(), AdFormat.getSplash())) {
            assertTrue(format.value, ConfigLists.isMatch(format.name, listed))
            assertFalse(format.value, ConfigLists.isMatch(format.name, "unit-not-listed"))
        }
        assertFalse(ConfigLists.isMatch(AdFormat.getDefault().name, listed))
    }

    @Test
    fun networkUnitIdIsDecryptedForItsAdUnit() {
        // The encryption is tied to ad unit "unit-1". Under "unit-2" decryption fails, so getValue
        // returns the stored text unchanged.
        val encrypted = CipherUtil.cipher().encrypt("unit-1", "network-123")
        assertEquals("network-123", AdUnitConfig("unit-1", "interstitial", "", JSONObject().put("", encrypted)).getValue())
        // another ad unit cannot read it, so the stored text is used as it is; plain text passes through
        assertEquals(encrypted, AdUnitConfig("unit-2", "interstitial", "", JSONObject().put("", encrypted)).getValue())
        assertEquals("network-plain", AdUnitConfig("unit-1", "interstitial", "", JSONObject().put("", "network-plain")).getValue())
        // Undecryptable input gives null rather than throwing.
        assertNull(CipherUtil.cipher().decrypt("unit-1", "%%"))
    }
}
