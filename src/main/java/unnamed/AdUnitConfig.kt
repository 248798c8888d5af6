/*
 * Holds one ad unit's settings, each parsed once from a JSON object at construction: a source
 * value, a price, an enabled flag and a Bundle of extras. getValue returns the source value,
 * running it through CipherUtil decryption only when adSource matches a given string, and falls
 * back to the raw value when that yields nothing. A map passed to setInfoMap beforehand can copy
 * one entry into the extras. The price is exposed both raw and as a scaled decimal string.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils

import com.bytedance.sdk.openadsdk.core.cache.StringFog

import java.math.BigDecimal

import org.json.JSONObject

class AdUnitConfig(
    override val adUnitId: String,
    override val adType: String,
    private val adSource: String,
    json: JSONObject,
) : AdUnit, AdDataSource {

    private var sourceValue: String? = json.optString(StringFog.decrypt(""), "")
    private var extras: Bundle? = BundleConverter.toBundle(json)

    private var price: Double? = json.optDouble(StringFog.decrypt(""), 0.0)

    private var enabled: Boolean? = json.optBoolean(StringFog.decrypt(""), false)

    private var infoMap: Map<String, Any>? = null

    override fun getValue(): String {
        // This runs before the adSource branch, so calling setInfoMap first makes every getValue
        // call write the entry into the extras Bundle.
        val value = infoMap?.get(StringFog.decrypt(""))?.toString()
        if (value != null) {
            extras?.putString(StringFog.decrypt(""), value)
        }
        return if (adSource == StringFog.decrypt("")) {
            val info = sourceValue
            // A null or empty source value skips decryption; null comes back as an empty string.
            if (info.isNullOrEmpty()) {
                sourceValue ?: ""
            } else {
                AdLog.log("[" + adUnitId + StringFog.decrypt(""))
                val decryptValue = sourceValue?.let { CipherUtil.cipher().decrypt(adUnitId, it) }
                // A null or empty decryption result falls back to the raw value; otherwise the
                // decrypted value is returned, even when it equals the raw one.
                if (decryptValue.isNullOrEmpty()) {
                    sourceValue ?: ""
                } else {
                    if (TextUtils.equals(sourceValue, decryptValue)) {
                        AdLog.log("[" + adUnitId + StringFog.decrypt("") + sourceValue)
                    } else {
                        AdLog.log("[" + adUnitId + StringFog.decrypt("") + decryptValue)
                    }
                    decryptValue
                }
            }
        } else {
            sourceValue ?: ""
        }
    }

    override fun getExtras(): Bundle {
        return extras ?: Bundle()
    }

    override fun isEnabled(): Boolean {
        return enabled ?: false
    }

    fun priceValue(): Double {
        return price ?: 0.0
    }

    fun formatPrice(): String {
        // BigDecimal.divide without a MathContext throws ArithmeticException for a zero divisor or
        // a non-terminating quotient (1 divided by 3, for example). A NaN or infinite price throws
        // NumberFormatException. priceStr catches both.
        val price =
            BigDecimal(priceValue().toString()).divide(BigDecimal(StringFog.decrypt(""))).toString()
        return price
    }

    fun setInfoMap(map: Map<String, Any>?) {
        infoMap = map
    }

    fun getPrice(): Double = priceValue()

    /** The price as text; the plain value when it cannot be scaled. */
    val priceStr: String
        get() = try {
            formatPrice()
        } catch (e: NumberFormatException) {
            priceValue().toString()
        } catch (e: ArithmeticException) {
            priceValue().toString()
        }

    /** The network unit id AdController keys this unit's events by. */
    fun prepareTracker(): String = getValue()
}
