/*
 * Receives prefetch outcomes on the main thread.
 */
package unnamed;

import java.util.List;

/*** 预加载网络请求的结果回调 (result of a prefetch request, delivered on the main thread) */
public interface ResultCallback {
    void onResult(String resJson, List<Integer> ids, boolean isRetry);

    void onFailure(String msg, List<Integer> slotIds, boolean isRetry, String errorMsg);
}
