package unnamed

import com.bytedance.sdk.openadsdk.core.cache.StringFog

@JvmField
val DEFAULT_KEY: String = StringFog.decrypt("")
@JvmField
val SECONDARY_KEY: String = StringFog.decrypt("")
@JvmField
val TERTIARY_KEY: String = StringFog.decrypt("")
@JvmField
val QUATERNARY_KEY: String = StringFog.decrypt("")

fun storeValue(t: String, s: String = DEFAULT_KEY) {
    Logger.put(s, normalizeKey(t))
}

fun persistValue(t: String, s: String = DEFAULT_KEY) {
    Logger.set(s, copyKey(t))
}

fun loadValue(t: String, m: String = DEFAULT_KEY): String {
    return Logger.get(m, normalizeKey(t))
}

fun normalizeKey(t: String): String {
    return t
}

fun copyKey(t: String): String {
    return t
}
