/*
 * RevenueEvent collects the fields of one paid impression in a Bundle through chained setters,
 * storing null strings as "". RevenueTracker is a lazy singleton that logs an event and sends a
 * copy of its Bundle to AdEventReporter under EVENT_NAME.
 */
package unnamed

import android.os.Bundle

/** One paid impression: which unit, network and format earned how much. */
class RevenueEvent {
    /**
     * Every setter writes into this Bundle and returns the same event, so calls can be chained.
     */
    private val values = Bundle()

    fun adUnitId(id: String?): RevenueEvent = apply { values.putString("ad_unit_id", id ?: "") }

    fun revenue(value: Double): RevenueEvent = apply { values.putDouble("revenue", value) }

    fun format(name: String?): RevenueEvent = apply { values.putString("ad_format", name ?: "") }

    fun source(name: String?): RevenueEvent = apply { values.putString("ad_source", name ?: "") }

    fun channel(name: String?): RevenueEvent = apply { values.putString("channel", name ?: "") }

    fun network(name: String?): RevenueEvent = apply { values.putString("network", name ?: "") }

    /**
     * Sends a copy, so setters called after report do not change a bundle that was already handed
     * over.
     */
    fun toBundle(): Bundle = Bundle(values)

    /**
     * Lists the keys in the Bundle's own iteration order, which is not guaranteed to match the
     * order they were set in.
     */
    override fun toString(): String = values.keySet().joinToString(", ", "RevenueEvent{", "}") { "$it=${values.get(it)}" }
}

/** Sends each ad's revenue, as the ad is displayed, to the analytics back end as an "ad_revenue" event. */
class RevenueTracker private constructor() {

    fun report(event: RevenueEvent) {
        AdLog.info("ad revenue: $event")
        AdEventReporter.trackEvent(EVENT_NAME, event.toBundle())
    }

    companion object {
        const val EVENT_NAME = "ad_revenue"

        /**
         * by lazy is synchronized by default, so concurrent first calls still create a single
         * instance.
         */
        private val tracker by lazy { RevenueTracker() }

        @JvmStatic
        fun getInstance(): RevenueTracker = tracker
    }
}
