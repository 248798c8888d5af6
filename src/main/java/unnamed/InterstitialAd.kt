package unnamed

import android.app.Activity

/** The interstitial ad of one unit: [load] loads it, [show] shows a loaded one. */
class InterstitialAd(activity: Activity, unitId: String) : FullScreenAd(activity, unitId, AdFormatType.interstitial())
