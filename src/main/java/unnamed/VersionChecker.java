/*
 * Tracks the app's version code across launches in a PrefStore. It records the first version seen
 * once, then compares the stored current version with the installed one. When they differ, it
 * moves the stored current value into the previous key, stores the new one and logs each step.
 */
package unnamed;

import android.content.Context;

import com.bytedance.sdk.openadsdk.cache.StringFog;

public class VersionChecker {

  static final String logTag = StringFog.decrypt("");

  private static final String lastVersionKey = StringFog.decrypt("");
  private static final String previousVersionKey = StringFog.decrypt("");
  private static final String currentVersionKey = StringFog.decrypt("");

  public static void checkVersionChange(Context context) {
    PrefStore store = PrefStoreProvider.getStore(context);
    int currentVer = PackageInfoHelper.getVersionCode(context, context.getPackageName());

    // A stored value of 0 means nothing has been recorded yet, so the first version seen is saved
    // once and is not overwritten later.
    if (store.getInt(lastVersionKey, 0) == 0) {
      store.putInt(lastVersionKey, currentVer);
      Logger.log(logTag, StringFog.decrypt("") + currentVer);
    }

    int knownVersion = store.getInt(currentVersionKey, 0);
    if (knownVersion == currentVer) {
      Logger.log(logTag, StringFog.decrypt(""));
      return;
    }

    // Example: a stored current of 3 and an installed 5 store previous 3 and current 5. On a first
    // launch, the previous value written is 0.
    store.putInt(previousVersionKey, knownVersion);
    store.putInt(currentVersionKey, currentVer);
    Logger.log(logTag, StringFog.decrypt("")
        + knownVersion + StringFog.decrypt("") + currentVer);
  }
}
