// Stand-in for the Google Mobile Ads query-info callback (com.google.android.gms.ads.query.QueryInfoGenerationCallback).
package com.google.android.gms.ads.query;

public abstract class QueryInfoGenerationCallback {
    public abstract void onFailure(String message);

    public abstract void onSuccess(QueryInfo queryInfo);
}
