/*
 * Base for the controller of one unit. The cache state comes from AdConfigChecker under the unit
 * id, and page events go to AdEventReporter as a basic event built from the unit id and format.
 */
package unnamed

import android.app.Activity

/** One ad unit the game shows (interstitial, rewarded, app-open or banner), by its unit id and format. */
abstract class AdControllerBase(private val unitId: String, private val format: AdFormat) {

    fun getUnitId(): String = unitId

    fun getAdUnitId(): String = unitId

    open fun getActivity(): Activity? = null

    /** Whether an ad of this unit is loaded and can be shown now. */
    open fun hasCache(): Boolean = AdConfigChecker.isPreOpen(unitId)

    /** The game reports a click on the page the ad belongs to. */
    open fun onPageClick(extras: Map<String, Any>?) = reportPage(EVENT_PAGE_CLICK, extras)

    /** The game reports that the page the ad belongs to is shown. */
    open fun onPageShow(extras: Map<String, Any>?) = reportPage(EVENT_PAGE_SHOW, extras)

    private fun reportPage(event: String, extras: Map<String, Any>?) {
        // Both page events share this path: the basic event's bundle plus the game's extras, which
        // may be null.
        AdEventReporter.trackEvent(event, AdEventReporter.createBasicEvent(unitId, format).bundle, extras)
    }

    companion object {
        private const val EVENT_PAGE_CLICK = "ad_page_click"
        private const val EVENT_PAGE_SHOW = "ad_page_show"
    }
}
