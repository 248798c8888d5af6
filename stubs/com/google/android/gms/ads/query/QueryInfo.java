// Stand-in for the Google Mobile Ads bidding query (com.google.android.gms.ads.query.QueryInfo): the generated query the callback hands on.
package com.google.android.gms.ads.query;

public class QueryInfo {
}
