/*
 * Drives one full-screen ad unit for the game. load and show pass the current Activity, held
 * weakly, to the shared controller. setListener keeps exactly one listener of this object
 * registered on that controller.
 */
package unnamed

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * A full-screen ad unit (interstitial or app-open) as the game drives it.
 * Loaded ads are kept per unit ([AdConfigChecker]), so the full-screen ads of one unit id share one
 * [AdShowController]: the first one made for the unit decides the format it requests.
 */
abstract class FullScreenAd(activity: Activity, unitId: String, format: AdFormat) :
    AdControllerBase(unitId, format) {

    private val activityRef = WeakReference(activity)
    /**
     * The controller is shared by unit id, so the format of a later ad for the same unit is
     * ignored.
     */
    private val controller: AdShowController = controllerFor(activity, unitId, format, javaClass.simpleName)
    private var listener: AdListenerWrapper? = null

    override fun getActivity(): Activity? = activityRef.get()

    /** Makes [listener] the observer of this unit's events (in place of an earlier one). */
    fun setListener(listener: AdListenerWrapper) {
        val old = this.listener
        if (old === listener) return
        // Uses the controller's format, not this ad's, so registration matches the format the
        // controller was made with.
        if (old != null) controller.unregister(controller.format, old)
        this.listener = listener
        controller.register(controller.format, listener)
    }

    /** Loads an ad, to be shown later by [show]. */
    fun load() = controller.onActivityReady(getActivity())

    /** Shows the loaded ad; false when none can be shown (the listener hears why). */
    fun show(extras: Map<String, String>?): Boolean = controller.tryShow(getActivity(), extras)

    companion object {
        // Keyed by unit id only, and guarded by @Synchronized on controllerFor.
        private val controllers = HashMap<String, AdShowController>()

        @Synchronized
        private fun controllerFor(activity: Activity, unitId: String, format: AdFormat, name: String): AdShowController =
            controllers.getOrPut(unitId) {
                AdShowController(unitId, format, name, AdapterContext.getInstance(activity).getAdLog())
            }
    }
}
