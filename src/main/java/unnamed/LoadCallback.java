/*
 * Load hooks with empty defaults. Subclasses must implement only shouldRetry, which decides from
 * the retry count and the last reason.
 */
package unnamed;

import org.json.JSONObject;

public abstract class LoadCallback {
  public void onStart(LoadInfo info) { }

  public void onResult(LoadResult result, JSONObject json) { }

  public void onEnd(LoadInfo info) { }

  public abstract boolean shouldRetry(int retryCount, String lastReason);
}
