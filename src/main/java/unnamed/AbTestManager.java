/*
 * Holds one process-wide instance whose maps are guarded by its own lock. Callers add key
 * listeners; then createRequest snapshots the listened keys and the game data into a JSON body,
 * and postRequest sends that body once. The answer is parsed on an OkHttp thread and applied on
 * the main thread, where the group id and configs are stored and each key's listeners are told.
 * TimeSync uses its own lock and its own listeners, and shares only the HTTP client and the base
 * URL lookup.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A/B tests: posts the game's request to the A/B back end (base URL from the system property
 * {@value #SERVER_PROPERTY}), keeps the group and per-key configs it assigns and hands each key's config to the
 * listeners of that key. Also holds the time sync against the same back end.
 */
public class AbTestManager {

    private static final String TAG = "AbTestManager";
    public static final String SERVER_PROPERTY = "abtest.server";
    private static final String ASSIGN_PATH = "/abtest/assign";
    private static final String TIME_PATH = "/abtest/time";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** Told the config the back end assigned for a key. */
    public interface ConfigListener {
        void onConfig(String key, JSONObject config);
    }

    private static final AbTestManager instance = new AbTestManager();

    /**
     * One client serves both A/B requests and time syncs, with 10 s connect and read timeouts; a
     * call that runs out of time ends in onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private final TimeSync timeSync = new TimeSync();
    /**
     * The listener lists are CopyOnWriteArrayList, so applyAnswer can iterate one while another
     * thread adds to it.
     */
    private final Map<String, List<ConfigListener>> listeners = new HashMap<>();
    /**
     * Holds the last config received per key, used by getConfig and for replaying to listeners
     * added later.
     */
    private final Map<String, JSONObject> configs = new HashMap<>();
    /**
     * Holds the request bodies built by createRequest and not yet posted, by request id.
     */
    private final Map<Integer, String> pendingRequests = new HashMap<>();
    private int nextRequestId = 1;
    private String groupId = "";
    private Context context;

    public static AbTestManager getInstance() {
        return instance;
    }

    /** Keeps the app context (the device id goes into each request). */
    public synchronized void init(Context context) {
        // The application context is kept when there is one, so no Activity is held here.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public TimeSync getTimeSync() {
        return timeSync;
    }

    /** Listens for key's config; with replayKnown, a config already received is handed over at once. */
    public void addListener(String key, ConfigListener listener, boolean replayKnown) {
        if (TextUtils.isEmpty(key) || listener == null) return;
        final JSONObject known;
        synchronized (this) {
            List<ConfigListener> list = listeners.get(key);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(key, list);
            }
            // A listener already on the key's list is neither added again nor replayed to.
            if (list.contains(listener)) return;
            list.add(listener);
            // The listener is added and the known config is read under one lock. A config that
            // applyAnswer stored earlier is therefore replayed here, and one stored later reaches
            // the listener through applyAnswer.
            known = configs.get(key);
        }
        if (replayKnown && known != null) {
            // The replay is posted to the main thread, where applyAnswer also runs, so listeners
            // are always called on the main thread.
            MainThreadRunner.post(() -> listener.onConfig(key, known));
        }
    }

    public synchronized String getGroupId() {
        return groupId;
    }

    /** The config assigned for key, or null before the back end assigned one. */
    public synchronized JSONObject getConfig(String key) {
        return configs.get(key);
    }

    /** Builds a request carrying the game's data (JSON, else kept as text) and the keys listened for; returns its id. */
    public synchronized int createRequest(String gameData) {
        // Ids are handed out under the lock, so concurrent callers get distinct ids until the int
        // overflows.
        int id = nextRequestId++;
        JSONObject body = new JSONObject();
        try {
            body.put("request_id", id);
            // Without init, the device id is sent as empty text.
            body.put("device_id", context != null ? DeviceUtils.getDeviceId(context) : "");
            body.put("group_id", groupId);
            // The keys are those with listeners at this moment; a key listened for later goes only
            // into later requests.
            body.put("keys", new JSONArray(new ArrayList<>(listeners.keySet())));
            Object data = gameData == null ? "" : gameData;
            // Game data that parses as a JSON object is sent as an object. Anything else, such as
            // level=3, stays text, and null is sent as empty text.
            try {
                data = new JSONObject(gameData);
            } catch (Exception notJson) {
                // kept as text
            }
            body.put("data", data);
        } catch (Exception e) {
            // A failed put is only logged, and the body keeps the fields set before it.
            Logger.error(TAG, "request not built: " + e);
        }
        // The body is stored even when building it failed, so postRequest still finds the id.
        pendingRequests.put(id, body.toString());
        return id;
    }

    /** Posts the request made by createRequest; the answer is taken on the main thread. */
    public void postRequest(int requestId) {
        String body;
        synchronized (this) {
            // The body is removed before sending, so each id is posted at most once; a second
            // postRequest for the same id logs 'no request'.
            body = pendingRequests.remove(requestId);
        }
        if (body == null) {
            Logger.error(TAG, "no request " + requestId);
            return;
        }
        String url = serverUrl(ASSIGN_PATH);
        if (url == null) return;
        Request request = new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build();
        // enqueue returns at once, and the callbacks run on OkHttp's threads, not the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(TAG, "A/B request " + requestId + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response body on every path.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful() || responseBody == null) {
                        Logger.error(TAG, "A/B request " + requestId + " answered " + response.code());
                        return;
                    }
                    // The answer is parsed here on the network thread, and only the resulting
                    // object crosses to the main thread.
                    JSONObject answer = new JSONObject(responseBody.string());
                    MainThreadRunner.post(() -> applyAnswer(answer));
                } catch (Exception e) {
                    Logger.error(TAG, "A/B answer unreadable: " + e);
                }
            }
        });
    }

    /**
     * Runs on the main thread. For example, an answer {group_id: B, configs: {a: {...}, b: 5}}
     * sets the group to B, stores a and skips b because b is not an object. A missing or empty
     * group_id keeps the old group.
     */
    private void applyAnswer(JSONObject answer) {
        JSONObject assigned = answer.optJSONObject("configs");
        // Configs are collected under the lock and delivered after it is released, so listener
        // code runs without holding the manager's lock.
        Map<String, JSONObject> received = new HashMap<>();
        synchronized (this) {
            String group = answer.optString("group_id", "");
            if (!TextUtils.isEmpty(group)) groupId = group;
            if (assigned != null) {
                java.util.Iterator<String> keys = assigned.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject config = assigned.optJSONObject(key);
                    if (config == null) continue;
                    configs.put(key, config);
                    received.put(key, config);
                }
            }
        }
        for (Map.Entry<String, JSONObject> entry : received.entrySet()) {
            List<ConfigListener> list;
            synchronized (this) {
                // The list is read under the lock but iterated outside it; being copy-on-write,
                // the iteration sees the listeners present when it began.
                list = listeners.get(entry.getKey());
            }
            if (list == null) continue;
            for (ConfigListener listener : list) {
                listener.onConfig(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Base URL from the setting plus path; null (and logged) when the setting is missing. */
    static String serverUrl(String path) {
        // A system property, read anew on each call.
        String base = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            Logger.error(TAG, "no A/B back end set (" + SERVER_PROPERTY + ")");
            return null;
        }
        // One trailing slash is dropped: base 'srv/' with '/abtest/time' gives 'srv/abtest/time',
        // and base 'srv' gives the same.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) + path : base + path;
    }

    /**
     * Network time from the A/B back end: offset of the server clock against the local one. Each listener is told
     * the synced time once (at the sync, or at once when it is added after it); a removed listener hears nothing.
     */
    public static final class TimeSync {

        public interface Listener {
            void onTimeSynced(long serverTimeMillis);
        }

        /**
         * Copy-on-write, so removeListener, which takes no lock, can run while a posted delivery
         * checks membership.
         */
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();
        /**
         * Volatile, so getTime and isSynced read these fields without the lock. offsetMillis is
         * written before synced, so a reader that sees synced also sees the offset.
         */
        private volatile boolean synced;
        private volatile long offsetMillis;
        /**
         * Guarded by the lock; true while a time request is in flight.
         */
        private boolean syncing;

        public synchronized void addListener(Listener listener) {
            if (listener == null || listeners.contains(listener)) return;
            listeners.add(listener);
            if (synced) {
                // added after the sync: told on its own (the sync's round did not include it)
                MainThreadRunner.post(() -> {
                    if (listeners.contains(listener)) listener.onTimeSynced(getTime());
                });
            } else {
                // Not synced yet, so this starts a sync, which returns at once if one is already
                // running. The new listener is in the copy that finish takes; if that sync fails,
                // it waits for a later one.
                sync();
            }
        }

        public void removeListener(Listener listener) {
            if (listener != null) listeners.remove(listener);
        }

        /** Server time when synced, else the local clock. */
        public long getTime() {
            // Before the first sync the offset is ignored, so this returns plain local time.
            return System.currentTimeMillis() + (synced ? offsetMillis : 0);
        }

        public boolean isSynced() {
            return synced;
        }

        /** Asks the back end for its time (one request at a time); then tells the listeners on the main thread. */
        public synchronized void sync() {
            // At most one request is in flight; a call made during one returns without starting
            // another.
            if (syncing) return;
            String url = serverUrl(TIME_PATH);
            // Without a base URL, syncing stays false, so a later call can try again once the
            // property is set.
            if (url == null) return;
            syncing = true;
            // nanoTime is monotonic, so the measured round trip is unaffected by a wall-clock
            // change during the request.
            final long sentNanos = System.nanoTime();
            client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error(TAG, "time sync failed: " + e);
                    finish(null, 0);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Long serverTime = null;
                    try (ResponseBody body = response.body()) {
                        if (response.isSuccessful() && body != null) {
                            // The answer must be a JSON object with a numeric 'time', read as
                            // milliseconds; anything else leaves serverTime null.
                            serverTime = new JSONObject(body.string()).getLong("time");
                        } else {
                            Logger.error(TAG, "time sync answered " + response.code());
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "time answer unreadable: " + e);
                    }
                    // Half the round trip estimates how long the answer took to arrive.
                    finish(serverTime, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - sentNanos) / 2);
                }
            });
        }

        private void finish(Long serverTime, long halfTripMillis) {
            final List<Listener> toTell;
            synchronized (this) {
                // syncing is cleared first so a failed sync can be retried. A null time keeps any
                // earlier offset and tells no one.
                syncing = false;
                if (serverTime == null) return;
                // For example, with a time of 1,000,000 and a round trip of 200 ms (half is 100),
                // and a local clock of 999,500 at finish, the offset is 600. getTime then returns
                // local time plus 600.
                offsetMillis = serverTime + halfTripMillis - System.currentTimeMillis();
                synced = true;
                // Copied under the lock; a listener added after this point is synced already and
                // is told by its own post in addListener.
                toTell = new ArrayList<>(listeners);
            }
            MainThreadRunner.post(() -> {
                // One time for every listener in this round, taken when the task runs.
                long now = getTime();
                for (Listener listener : toTell) {
                    if (listeners.contains(listener)) listener.onTimeSynced(now);
                }
            });
        }
    }
}
