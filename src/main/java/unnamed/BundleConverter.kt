/*
 * Converts a JSON object into a Bundle, recursing into nested objects.
 */
package unnamed

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/** Turns a JSON object into a Bundle, keeping numbers and booleans typed and nesting objects. */
object BundleConverter {
    fun toBundle(json: JSONObject?): Bundle? {
        if (json == null) return null
        val bundle = Bundle()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Example: {a:1, b:{c:true}, d:[1,2]} gives an Int a=1, a nested Bundle b with c=true,
            // and the text [1,2] under d. JSONObject.NULL and any other value types are skipped.
            when (val value = json.opt(key)) {
                is String -> bundle.putString(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Number -> bundle.putDouble(key, value.toDouble())
                is JSONObject -> bundle.putBundle(key, toBundle(value))
                is JSONArray -> bundle.putString(key, value.toString())
                else -> {}
            }
        }
        return bundle
    }
}
