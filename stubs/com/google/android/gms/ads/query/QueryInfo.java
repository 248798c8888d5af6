// Stand-in for the Google Mobile Ads bidding query (com.google.android.gms.ads.query.QueryInfo): generated per ad unit.
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class QueryInfo {
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /** Generates a query for the ad unit; an empty ad unit id fails. */
    public static void generate(Context context, String adUnitId, QueryInfoGenerationCallback callback) {
        boolean valid = context != null && adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (valid) {
                callback.onSuccess(new QueryInfo(adUnitId + ":" + UUID.randomUUID()));
            } else {
                callback.onFailure("ad unit id is empty");
            }
        });
    }
}
