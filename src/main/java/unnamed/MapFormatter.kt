/*
 * Converts between a string map and JSON object text using org.json.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

/** Maps as JSON object text and back. */
object MapFormatter {
    /** The map as JSON object text (values as text; null values left out). */
    fun format(map: Map<String, *>): String {
        val json = JSONObject()
        for ((key, value) in map) {
            // Values are stored as their toString text, so a nested map becomes that text rather
            // than a JSON object.
            if (value != null) json.put(key, value.toString())
        }
        return json.toString()
    }

    /** The entries of JSON object [text], or null when it is not one. */
    fun parse(text: String): MutableMap<String, String>? {
        return try {
            val json = JSONObject(text)
            // A LinkedHashMap keeps the keys in the order the JSONObject yields them.
            val map = LinkedHashMap<String, String>()
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map[key] = json.optString(key)
            }
            map
        } catch (e: JSONException) {
            null
        }
    }
}
