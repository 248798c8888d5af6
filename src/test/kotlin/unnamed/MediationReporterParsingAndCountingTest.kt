/*
 * Tests MediationReporter's text parser and its click counting against the primary and secondary
 * networks held on CipherUtil.Stats. A click counts only when the ad's normalized network name
 * matches a tracked network, so the test sets primaryNetwork from the ad itself. Because Stats is
 * shared state, both network fields are restored in finally.
 */
package unnamed

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.StandInAdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MediationReporter: parsing an ad's text, and counting its events for the tracked networks only. */
@RunWith(RobolectricTestRunner::class)
class MediationReporterParsingAndCountingTest {

    @Test
    fun textWithoutMarkersParsesToAnEmptyMap() {
        // Plain comma-separated key=value text yields an empty map, so = and commas alone are not
        // what the parser looks for.
        assertTrue(MediationReporter.parseKeyValuePairs("network=AppLovin, revenue=0.002").isEmpty())
    }

    @Test
    fun eventsAreCountedOnlyForTheTrackedNetworks() {
        val ad = StandInAdServer.newAd("unit-7", MaxAdFormat.BANNER)
        val stats = CipherUtil.Stats
        val (primary, secondary) = stats.primaryNetwork to stats.secondaryNetwork
        // A baseline is taken because totalClicks on the shared tracker may already hold clicks
        // from other tests.
        val before = stats.tracker.totalClicks
        try {
            stats.primaryNetwork = MediationReporter.normalizeNetworkName(ad.networkName)
            MediationReporter.reportClick(ad, "placement-7")
            assertEquals(before + 1, stats.tracker.totalClicks)

            stats.primaryNetwork = "some other network"
            stats.secondaryNetwork = "yet another network"
            MediationReporter.reportClick(ad, "placement-7")
            // With neither tracked network matching, the click is dropped and the total stays at
            // before + 1.
            assertEquals(before + 1, stats.tracker.totalClicks)
        } finally {
            stats.primaryNetwork = primary
            stats.secondaryNetwork = secondary
        }
    }
}
