package unnamed

import com.bytedance.sdk.openadsdk.core.cache.StringFog

class ConfigLists {
    companion object{
        private val secondaryList = listOf(StringFog.decrypt(""))


        private val quaternaryList = listOf(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""))


        private val quinaryList = listOf(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""))


        private val tertiaryList = listOf(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""))


        private val primaryList = listOf(StringFog.decrypt(""))



        private val valueMap = mutableMapOf<String, String>()

        fun getTertiaryList(): List<String> {
            return tertiaryList
        }

        fun getQuinaryList(): List<String> {
            return quinaryList
        }

        fun getMapValue(key: String): String {
            return if (valueMap.containsKey(key)) valueMap[key] ?: StringFog.decrypt("") else StringFog.decrypt("")
        }

        /** The value stored for [key] (the same as [getMapValue]). */
        fun lookup(key: String): String = getMapValue(key)

        fun putMapValue(key: String, value: String) {
            valueMap[key] = value
        }

        fun getQuaternaryList(): List<String> {
            return quaternaryList
        }

        fun getPrimaryList(): List<String> {
            return primaryList
        }

        fun getSecondaryList(): List<String> {
            return secondaryList
        }

        /**
         * Checks whether [adUnitId] is listed for the given [adFormat]
         *
         * @param adFormat name of the ad format
         * @param adUnitId ad unit ID to look up
         * @return Boolean
         */
        fun isMatch(adFormat: String, adUnitId: String): Boolean {
            // If both the ad format and ad unit ID are in their respective groups, return true
            //当同一广告位，他们的广告格式和广告代码都是在指定的列表中，才返回true
            if (adFormat == AdFormatType.getNative().getName() && getSecondaryList().contains(adUnitId)) {
                return true
            }
            if (adFormat == AdFormatType.getInterstitial().getName() && getQuaternaryList().contains(adUnitId)) {
                return true
            }
            if (adFormat == AdFormatType.getRewarded().getName() && getQuinaryList().contains(adUnitId)) {
                return true
            }
            if (adFormat == AdFormatType.getBanner().getName() && getTertiaryList().contains(adUnitId)) {
                return true
            }
            if (adFormat == AdFormatType.getSplash().getName() && getPrimaryList().contains(adUnitId)) {
                return true
            }

            return false
        }
    }
}
