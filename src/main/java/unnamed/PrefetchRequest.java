/*
 * Builds a JSON POST with the slot ids and the prefetch flag, and sends it with OkHttp's async
 * enqueue. The setters return this so calls can be chained before execute. send retries once on a
 * connection failure. Both success and failure are passed to the callback through
 * MainThreadRunner, and the callback field is read only at that point, so setting it after execute
 * still works. Failures found before any network call use the same fail path, with isRetry false.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One asynchronous request to the prefetch back end for the ads of some slots. The back end's
 * base URL is the setting (Java system property) {@code prefetch.server}. A failed connection is
 * retried once; the outcome goes to the {@link ResultCallback} on the main thread.
 */
public class PrefetchRequest {
    static final String SERVER_PROPERTY = "prefetch.server";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Context context;
    /**
     * Starts as an empty array, so a request without setSlotIds sends an empty list.
     */
    private int[] slotIds = new int[0];
    private boolean prefetch;
    private ResultCallback callback;

    public PrefetchRequest(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    public PrefetchRequest setSlotIds(int[] slotIds) {
        // A null array is stored as an empty one; a non-null array is kept by reference, so
        // changes made to it before execute are sent.
        this.slotIds = slotIds == null ? new int[0] : slotIds;
        return this;
    }

    public PrefetchRequest setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
        return this;
    }

    public PrefetchRequest setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /*** Sends the request without blocking; the result comes to the callback. */
    public void execute() {
        List<Integer> ids = new ArrayList<>();
        JSONArray idArray = new JSONArray();
        for (int id : slotIds) {
            ids.add(id);
            idArray.put(id);
        }
        // The base URL is read on every execute, so changing the property affects later requests.
        String baseUrl = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(baseUrl)) {
            fail("no prefetch server", ids, false, "setting " + SERVER_PROPERTY + " is not set");
            return;
        }
        Request request;
        try {
            // The body is the JSON object {"slotIds": [...], "prefetch": true|false}.
            JSONObject body = new JSONObject().put("slotIds", idArray).put("prefetch", prefetch);
            request = new Request.Builder()
                    .url(baseUrl)
                    .post(RequestBody.create(body.toString(), JSON))
                    .build();
        } catch (JSONException | IllegalArgumentException e) {
            fail("bad prefetch request", ids, false, e.toString());
            return;
        }
        send(request, ids, false);
    }

    private void send(Request request, List<Integer> ids, boolean isRetry) {
        AdLoader.client(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only connection-level failures are retried, and only once. An HTTP error
                // response is passed on to fail without a retry.
                if (!isRetry) {
                    send(request, ids, true);
                } else {
                    fail("prefetch request failed", ids, true, e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body even when reading it fails.
                try (ResponseBody body = response.body()) {
                    // The body is read fully on the network thread before anything is posted,
                    // because the response cannot be read after it is closed.
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) {
                        MainThreadRunner.post(() -> {
                            if (callback != null) {
                                callback.onResult(text, ids, isRetry);
                            }
                        });
                    } else {
                        // A non-2xx status is reported with the status code in msg and the
                        // response body text as errorMsg.
                        fail("HTTP " + response.code(), ids, isRetry, text);
                    }
                } catch (IOException e) {
                    fail("prefetch response unreadable", ids, isRetry, e.toString());
                }
            }
        });
    }

    private void fail(String msg, List<Integer> ids, boolean isRetry, String errorMsg) {
        MainThreadRunner.post(() -> {
            if (callback != null) {
                callback.onFailure(msg, ids, isRetry, errorMsg);
            }
        });
    }
}
