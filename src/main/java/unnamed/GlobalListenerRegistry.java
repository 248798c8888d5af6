/*
 * Holds the one process-wide set of registry listeners, created lazily with double-checked
 * locking.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 使用单例模式确保全局唯一的监听器注册表
 */
public class GlobalListenerRegistry {
    private static volatile GlobalListenerRegistry instance;
    private final Set<RegistryListener> listeners = new HashSet<>();

    GlobalListenerRegistry() {}

    public static GlobalListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (GlobalListenerRegistry.class) {
                if (instance == null) {
                    instance = new GlobalListenerRegistry();
                }
            }
        }
        return instance;
    }

    Set<RegistryListener> getListeners() {
        synchronized (listeners) {
            // Returns a read-only view, not a copy. The lock covers only making the view, so later
            // reads see the set live.
            return Collections.unmodifiableSet(listeners);
        }
    }
}
