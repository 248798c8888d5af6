/*
 * Walks every top-level key of a response object, treats each array value as a list of ads and
 * stores each ad object in one process-wide map keyed by its slot id, then logs how many ads it
 * read. Fresh ads overwrite a slot, while cached ones only fill empty slots. Whichever order the
 * two arrive in, a slot filled by a fresh response keeps the fresh ad.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*** Parses the ads of a prefetch response into the in-memory ad cache, one ad per slot id. */
public class AdDataParser {
    private static final String TAG = "AdDataParser";
    // Key of an ad's slot id.
    private static final String SLOT_ID_KEY = "slotId";

    private static final AdDataParser instance = new AdDataParser();

    /**
     * Concurrent map, so parse calls from different threads can store without a lock; it lives as
     * long as the process, and nothing in this class removes entries.
     */
    private final Map<Integer, JSONObject> adsBySlot = new ConcurrentHashMap<>();

    public static AdDataParser getInstance() {
        return instance;
    }

    /**
     * Every object in the data's lists is an ad; it replaces the cached ad of its slot. Ads read
     * back from the response cache do not replace ads of a fresh response.
     */
    public void parse(Context context, JSONObject data, boolean isRetry, boolean isFallback, boolean isCache) {
        if (data == null) {
            return;
        }
        int count = 0;
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            // Keys whose value is not an array (a number, a string, an object) give null here and
            // are skipped.
            JSONArray list = data.optJSONArray(keys.next());
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject ad = list.optJSONObject(i);
                if (ad == null) {
                    continue;
                }
                // Ads without a readable slotId all share slot -1, so among them only the last
                // fresh one, or the first cached one, stays.
                int slotId = ad.optInt(SLOT_ID_KEY, -1);
                if (isCache) {
                    adsBySlot.putIfAbsent(slotId, ad);
                } else {
                    adsBySlot.put(slotId, ad);
                }
                // Counts every ad read, including cached ones that putIfAbsent did not store, so
                // the logged count can exceed the number of slots changed.
                count++;
            }
        }
        Logger.info(TAG, "parsed " + count + " ads (retry=" + isRetry + ", fallback=" + isFallback
                + ", cache=" + isCache + "), " + adsBySlot.size() + " slots cached");
    }
}
