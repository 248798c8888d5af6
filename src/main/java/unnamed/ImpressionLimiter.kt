/*
 * Limits ads per format by click rate. checkImpressionLimit reads the minimum and maximum counts
 * from the rule, or uses defaults. It returns any non-zero stored state for the format at once.
 * Once enough impressions are counted, it turns clicks into a percentage of impressions and blocks
 * the format when that percentage reaches the threshold. Counts come from LimiterBase's store, and
 * logging goes through the LimiterLogger set in init.
 */
package unnamed

import android.content.Context
import com.bytedance.sdk.openadsdk.core.cache.StringFog

class ImpressionLimiter(context: Context) : LimiterBase(), LimiterListener {
    init {
        val logger = LimiterLogger(context, StringFog.decrypt(""))
        setLogger(logger)
    }

    override fun getTag(): String {
        return StringFog.decrypt("")
    }

    override fun onItemRemoved(format: String) {
        super.onItemRemoved(format)
        val clicks = getStore().getClicks(format, -1)
        val impressions = getStore().getImpressions(format, -1)
        log(StringFog.decrypt("") + impressions + StringFog.decrypt("") + clicks)
    }


    override fun isEnabled(): Boolean {
        return true
    }


    override fun checkImpressionLimit(adFormat: String, adRule: RemoteConfig.ConfigRule?): Int {
        // Reset first, so a state from an earlier call does not carry into this check.
        setState(0)
        // 获取最低广告展示次数，默认为 30 次
        val minShow = adRule?.getMaxSize() ?: 30
        setMinCount(minShow)

        // 获取最高广告展示次数，默认为 80 次
        val maxShow = adRule?.getLimit() ?: 80
        setMaxSize(maxShow)

        // 获取历史展示状态
        setState(getState(adFormat))
        // A non-zero stored state for the format ends the check and is returned as it is.
        if (getState() != 0) {
            return getState()
        }

        // 获取展示次数
        val showCount = this.getStore().getImpressions(adFormat)
        // 获取点击率统计间隔，默认为 10
        val interval = adRule?.getInterval() ?: 10
        log(StringFog.decrypt("") + adFormat + StringFog.decrypt("")
                + showCount + StringFog.decrypt("") + interval)

        // There are too few impressions to judge. With the default interval of 10, 9 impressions
        // return state 0 without reading clicks.
        if (showCount < interval) {
            return getState()
        }

        // 获取点击次数
        val clickCount = this.getStore().getClicks(adFormat)
        // Float division, then truncation to an int percent. For example, 3 clicks over 10
        // impressions gives 30, which meets the default threshold of 30.
        val clickRate = (clickCount.toFloat() / showCount * 100).toInt()

        // 获取点击率阈值，默认为 30
        val clickRateThreshold = adRule?.getDuration() ?: 30

        log(StringFog.decrypt("") + adFormat + StringFog.decrypt("") + clickCount + "/" + showCount + StringFog.decrypt("")
                + clickRate + StringFog.decrypt("")
                + clickRateThreshold)

        // 判断点击率是否超过阈值
        if (clickRate >= clickRateThreshold) {
            log(StringFog.decrypt(""))
            setState(BLOCKED)
            // clearItem is called for the format before BLOCKED is returned.
            this.clearItem(adFormat)
            return getState()
        }
        return getState()
    }
    override fun logEvent(adFormat: String, showTotal: Int, clickTotal: Int, showTimes: Int, clickTimes: Int) {
        EventLogger.logEventWithParams(StringFog.decrypt(""), adFormat, showTotal, clickTotal, showTimes, clickTimes)
    }

    override fun logClick(adFormat: String) {
        val showTimes = getStore().getCount(adFormat)
        EventLogger.logEvent(StringFog.decrypt(""), adFormat, showTimes)
    }
}
