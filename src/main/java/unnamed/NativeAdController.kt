/*
 * Drives native ads for one ad unit on an Activity held only through a weak reference. It hands
 * loading, showing and listener registration to an AdShowController created on first use.
 * renderAdView and tryRenderAdView each choose the call with or without custom ad data.
 */
package unnamed

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

class NativeAdController(activity: Activity, natAdUnitId: String) : AdControllerBase(natAdUnitId, AdFormatType.getNative()) {
    private val adUnitId: String = natAdUnitId

    /**
     * Weak, so the Activity is not kept alive here; getActivity returns null once it is collected,
     * and that null is passed on.
     */
    private var activityRef: WeakReference<Activity> = WeakReference<Activity>(activity)

    /**
     * Built once, under synchronization, on first access; its initializer uses the constructor's
     * activity, not activityRef.
     */
    private val showController by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        AdShowController(getAdUnitId(), AdFormatType.getNative(), javaClass.simpleName, AdSdk.getInstance(activity).getLogger())
    }

    init {
        // An empty ad unit ID is only logged; construction still goes on.
        if (TextUtils.isEmpty(getAdUnitId())) {
            AdLogger.error(StringFog.decrypt(""))
        }
    }

    fun reportShown() {
        showController.onActivityReady(getActivity())
    }

    override fun getActivity(): Activity? {
        return activityRef.get()
    }

    fun setEventListener(listener: AdEventListener) {
        showController.register(AdFormatType.getNative(), listener)
    }

    /**
     * Render the adView onto the specified container [viewGroup]
     * 加载广告视图
     */
    fun renderAdView(viewGroup: ViewGroup, customAdData: Map<String, Any>?) {
        if (customAdData == null) {
            showController.load(getActivity(), containerView = viewGroup)
        } else {
            showController.load(getActivity(), customAdData, viewGroup)
        }
    }

    fun tryRenderAdView(viewGroup: ViewGroup, customAdData: Map<String, Any>?):Boolean {
        //是否展示成功
        return if (customAdData == null) {
            // The Boolean from tryShow is returned unchanged.
            showController.tryShow(getActivity(), containerView = viewGroup)
        } else {
            showController.tryShow(getActivity(), customAdData, viewGroup)
        }
    }

}
