package unnamed

import android.app.Activity

/** The app-open (splash) ad of one unit: [load] loads it, [show] shows a loaded one. */
class AppOpenAd(activity: Activity, unitId: String) : FullScreenAd(activity, unitId, AdFormatType.splash())
