package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 使用单例模式确保全局唯一的监听器注册表
 */
public class ListenerRegistry2 {
    private static volatile ListenerRegistry2 instance;
    private final Set<RegistryListener> listeners = new HashSet<>();

    ListenerRegistry2() {}

    public static ListenerRegistry2 getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry2.class) {
                if (instance == null) {
                    instance = new ListenerRegistry2();
                }
            }
        }
        return instance;
    }

    Set<RegistryListener> getListeners() {
        synchronized (listeners) {
            return Collections.unmodifiableSet(listeners);
        }
    }
}
