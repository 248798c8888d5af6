/*
 * Top-level helpers write and read strings through Logger under a key, which is DEFAULT_KEY unless
 * another is given. normalizeValue and copyValue return their input as is, so each helper passes
 * the value straight through.
 */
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

fun storeValue(value: String, key: String = DEFAULT_KEY) {
    Logger.put(key, normalizeValue(value))
}

fun persistValue(value: String, key: String = DEFAULT_KEY) {
    Logger.set(key, copyValue(value))
}

fun loadValue(defaultValue: String, key: String = DEFAULT_KEY): String {
    return Logger.get(key, normalizeValue(defaultValue))
}

fun normalizeValue(value: String): String {
    return value
}

fun copyValue(value: String): String {
    return value
}
