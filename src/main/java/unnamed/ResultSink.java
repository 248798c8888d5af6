/*
 * Receives either a failure message or the generated QueryInfo.
 */
package unnamed;

import com.google.android.gms.ads.query.QueryInfo;

/** Receives the outcome of a query generation (see {@link QueryInfoCallback}). */
public interface ResultSink {
    void fail(String message);

    void accept(QueryInfo queryInfo);
}
