package unnamed

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.core.cache.StringFog
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

class NativeAdController(activity: Activity, natAdUnitId: String) : AdControllerBase(natAdUnitId, AdFormatType.getNative()) {
    private val adUnitId: String = natAdUnitId

    private var activityRef: WeakReference<Activity> = WeakReference<Activity>(activity)

    private val tracker by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        AdShowController(getAdUnitId(), AdFormatType.getNative(), javaClass.simpleName, AdSdk.getInstance(activity).getLogger())
    }

    init {
        if (TextUtils.isEmpty(getAdUnitId())) {
            AdLogger.error(StringFog.decrypt(""))
        }
    }

    fun reportShown() {
        tracker.onActivityReady(getActivity())
    }

    override fun getActivity(): Activity? {
        return activityRef.get()
    }

    fun setEventListener(listener: AdEventListener) {
        tracker.register(AdFormatType.getNative(), listener)
    }

    /**
     * Render the adView onto the specified container [viewGroup]
     * 加载广告视图
     */
    fun renderAdView(viewGroup: ViewGroup, customAdData: Map<String, Any>?) {
        if (customAdData == null) {
            tracker.load(getActivity(), containerView = viewGroup)
        } else {
            tracker.load(getActivity(), customAdData, viewGroup)
        }
    }

    fun tryRenderAdView(viewGroup: ViewGroup, customAdData: Map<String, Any>?):Boolean {
        //是否展示成功
        return if (customAdData == null) {
            tracker.tryShow(getActivity(), containerView = viewGroup)
        } else {
            tracker.tryShow(getActivity(), customAdData, viewGroup)
        }
    }

}
