/*
 * Turns a flat JSON object into a map of strings.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    private static final String TAG = "JsonUtils";

    /** The members of a flat JSON object as strings; null, blank or bad JSON gives an empty map, never null. */
    public static Map<String, String> toStringMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) return map;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                // JSON null becomes "". A nested object or array becomes its JSON text through
                // String.valueOf.
                map.put(key, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
            }
        } catch (Exception e) {
            // The JSONObject constructor is the only step that throws here, so a parse failure
            // returns an empty map.
            Logger.error(TAG, "not a JSON object: " + json);
        }
        return map;
    }
}
