/*
 * Sends analytics events for ad loads and closes, and keeps load and show counters for the whole
 * process. A load records its time in the EventDispatcher under the ad unit id, and the close
 * report reads the elapsed duration back from there. The close report's duration therefore depends
 * on reportRequest having recorded that unit first.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

/**
 * Reports ad loads and completed shows, and counts them for the game. The counts are shared by
 * every instance; [INSTANCE] is the one the bridge reads.
 */
class AdReporter {

    /** Reports a loaded ad; its time is kept for the close report. */
    fun reportRequest(adUnitId: String, format: String) {
        EventDispatcher.getInstance().record(adUnitId, LOADED)
        // Uses incrementAndGet, so the first load in a run reports load_count 1. The counter is
        // static and shared by every instance.
        EventBuilder(LOADED).addParam("ad_unit_id", adUnitId).addParam("format", format)
            .addParam("load_count", loads.incrementAndGet()).send()
    }

    /** Reports a completed (closed) show, with the milliseconds since its ad was loaded. */
    fun reportResult(adUnitId: String, format: String) {
        EventBuilder(CLOSED).addParam("ad_unit_id", adUnitId).addParam("format", format)
            .addParam("show_count", shows.incrementAndGet())
            .addParam("duration", EventDispatcher.getInstance().duration(adUnitId, LOADED).toString())
            .send()
    }

    /** Completed shows in this run. */
    fun getShowCount(): Int = shows.get()

    /** Clicks counted in this run. */
    fun getClickCount(): Int = CipherUtil.getStats().tracker.totalClicks

    companion object {
        private const val LOADED = "ad_loaded"
        private const val CLOSED = "ad_closed"
        private val loads = AtomicInteger()
        private val shows = AtomicInteger()

        @JvmField
        val INSTANCE = AdReporter()
    }
}
