/*
 * Binds an activity and unit id to a rewarded-format controller, then forwards reload, track,
 * report and check calls to one AdShowController built on first use. Every forwarded call reads
 * the activity through getActivity(), which returns null once the weak reference is cleared.
 */
package unnamed

import android.app.Activity
import android.text.TextUtils
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.lang.ref.WeakReference

class ActivityAdSession(
    activity: Activity,
    unitId: String
) : AdControllerBase(unitId, AdFormatType.rewarded()) {

    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    /**
     * Built once, on the first getSession() call, under a lock so concurrent callers share one
     * controller; the class's simple name goes in as a tag.
     */
    private val sessionLazy: Lazy<AdShowController> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        AdShowController(
            getUnitId(),
            AdFormatType.rewarded(),
            javaClass.simpleName,
            AdapterContext.getInstance(activity).getAdLog()
        )
    }

    init {
        // An empty unit id is only logged; construction still completes.
        if (TextUtils.isEmpty(getUnitId())) {
            AdLog.log(StringFog.decrypt(""))
        }
    }

    private fun getSession(): AdShowController = sessionLazy.value

    fun reload() {
        getSession().onActivityReady(getActivity())
    }

    override fun getActivity(): Activity? {
        return activityRef.get()
    }

    fun track(observer: ExtendedAdObserver) {
        getSession().send(AdFormatType.rewarded(), observer)
    }

    /**
     * A null map selects the overload without params rather than passing an empty map.
     */
    fun reportWithParams(params: Map<String, Any>?) {
        if (params != null) {
            getSession().report(getActivity(), params)
        } else {
            getSession().report(getActivity())
        }
    }

    fun checkParams(params: Map<String, Any>?): Boolean {
        return if (params != null) {
            getSession().check(getActivity(), params)
        } else {
            getSession().check(getActivity())
        }
    }
}
