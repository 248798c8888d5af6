/*
 * get reuses a pooled key or asks the subclass to create one. offer returns a key for reuse, and
 * once twenty are pooled, further keys are dropped.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A small pool of reusable keys, so lookups do not allocate a new key each time.
 */
abstract class AbstractKeyPool<T extends PoolableKey> {
  private static final int MAX_SIZE = 20;
  private final Queue<T> keyPool = new ArrayDeque<>(MAX_SIZE);

  T get() {
    T result = keyPool.poll();
    if (result == null) {
      result = create();
    }
    return result;
  }

  public void offer(T key) {
    if (keyPool.size() < MAX_SIZE) {
      keyPool.offer(key);
    }
  }

  protected abstract T create();
}
