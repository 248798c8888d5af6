/*
 * Contract for starting the load of a placement. By default, retryLoad sends the same request
 * again through onRequest with all its arguments unchanged.
 */
package unnamed

import android.app.Activity

/** Asks for a new load of a placement (for example after an ad was shown). */
interface AdManager {
    fun onRequest(adUnitId: String, format: AdFormat, activity: Activity, callback: AdRequestListener, state: Int)

    fun retryLoad(adUnitId: String, format: AdFormat, activity: Activity, callback: AdRequestListener, state: Int) =
        onRequest(adUnitId, format, activity, callback, state)
}
