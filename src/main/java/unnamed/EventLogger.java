/*
 * Thin static helpers that each build one event through EventRegistry's fluent builder, fill in
 * category, action and value, and send it at once.
 */
package unnamed;

import com.bytedance.sdk.openadsdk.core.cache.StringFog;

public class EventLogger {
  public static void logEvent(String category, String eventName, int val) {
    EventRegistry.newEvent()
        .setCategory(category)
        .setAction(eventName)
        .setValue(val)
        .send();
  }

  public static void logEventWithParams(String category, String eventName, int val,
      int param1, int param2, int param3) {
    // Same chain as logEvent, plus three integer parameters, each added under its own key from
    // StringFog.decrypt before the single send().
    EventRegistry.newEvent()
        .setCategory(category)
        .setAction(eventName)
        .setValue(val)
        .addParam(StringFog.decrypt(""), param1)
        .addParam(StringFog.decrypt(""), param2)
        .addParam(StringFog.decrypt(""), param3)
        .send();
  }
}
