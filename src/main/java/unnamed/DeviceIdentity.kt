/*
 * Caches one string read from ConfigStore and returns it either plain or behind one of two
 * prefixes. The single instance comes from getInstance(). The first getter call fills cachedValue,
 * and whether that load found a stored value decides the prefix.
 */
package unnamed

import com.bytedance.sdk.openadsdk.core.cache.StringFog

class DeviceIdentity private constructor() {

    /**
     * Set only when loading finds no stored value and never cleared, so later calls keep the
     * alternate prefix.
     */
    private var useFallbackPrefix: Boolean = false
    private var cachedValue: String = ""

    companion object {
        @JvmField
        val PREFIX_ALT = StringFog.decrypt("")
        @JvmField
        val PREFIX_DEFAULT = StringFog.decrypt("")
        @JvmField
        val EMPTY_VALUE = StringFog.decrypt("")
        @JvmField
        val KEY_DEVICE = StringFog.decrypt("")
        @JvmField
        val KEY_SESSION = StringFog.decrypt("")
        @JvmField
        val KEY_ACCOUNT = StringFog.decrypt("")
        @JvmField
        val KEY_LABEL = StringFog.decrypt("")

        private val instanceLazy: Lazy<DeviceIdentity> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceIdentity()
        }

        fun getInstance(): DeviceIdentity = instanceLazy.value
    }

    fun getDefaultValue(): String = loadCachedValue()

    fun getPrefixedValue(): String {
        val value = loadCachedValue()
        // With nothing stored the result is PREFIX_ALT followed by EMPTY_VALUE. With a stored
        // value it is PREFIX_DEFAULT followed by that value.
        return if (useFallbackPrefix) {
            (PREFIX_ALT + value)
        } else {
            (PREFIX_DEFAULT + value)
        }
    }

    fun loadCachedValue(): String {
        // The store is read only while the cache is empty; after that the cached string is
        // returned unchanged.
        if (cachedValue.isEmpty()) {
            val payload = ConfigStore.load(AdLog.logKey()).optString(StringFog.decrypt(""))
            if (payload.isNullOrEmpty()) {
                // No stored value: use the built-in one and switch to the alternate prefix
                useFallbackPrefix = true
                cachedValue = EMPTY_VALUE
                AdLog.log((StringFog.decrypt("") + cachedValue) + StringFog.decrypt(""))
            } else {
                cachedValue = payload
            }
        }
        return cachedValue
    }
}
