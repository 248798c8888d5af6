/*
 * Adapts query-info generation results to a ResultSink. A failure message goes to fail and a
 * successful QueryInfo goes to accept, and in both cases the Completion is signalled afterwards.
 */
package unnamed;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public class QueryInfoCallback extends QueryInfoGenerationCallback {

  private ResultSink resultSink;
  private Completion completion;

  public QueryInfoCallback(ResultSink resultSink, Completion completion) {
    this.completion = completion;
    this.resultSink = resultSink;
  }

  @Override
  public void onFailure(String message) {
    resultSink.fail(message);
    // Completion runs after the sink has the outcome, so anything it triggers can rely on the
    // result already being delivered.
    completion.complete();
  }

  @Override
  public void onSuccess(QueryInfo queryInfo) {
    resultSink.accept(queryInfo);
    completion.complete();
  }
}
