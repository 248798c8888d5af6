/*
 * Reads the list of ad slot ids to prefetch from the app config, keeping only non-negative
 * integers. With no config or no list, slotIds stays an empty array.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/*** 预加载配置: the ad slot ids to prefetch, read from the app config. */
public class PrefetchConfig {
    // Key of the slot id list in the app config.
    static final String SLOT_IDS_KEY = "prefetchSlotIds";

    public int[] slotIds = new int[0];

    public static PrefetchConfig load(Context context) {
        PrefetchConfig config = new PrefetchConfig();
        JSONObject appConfig = ConfigStore.getConfig(context);
        JSONArray ids = appConfig == null ? null : appConfig.optJSONArray(SLOT_IDS_KEY);
        if (ids != null) {
            int[] slotIds = new int[ids.length()];
            int count = 0;
            for (int i = 0; i < ids.length(); i++) {
                // Entries that are not numbers fall back to -1 and are skipped with the negative
                // ones; for example [3, "x", -2, 7] gives [3, 7].
                int id = ids.optInt(i, -1);
                if (id >= 0) {
                    slotIds[count++] = id;
                }
            }
            // Cuts the array down to the ids that were kept.
            config.slotIds = Arrays.copyOf(slotIds, count);
        }
        return config;
    }
}
