/*
 * Keeps a circular doubly linked list of groups behind a sentinel head, with head.next the most
 * recently used group and head.prev the least recently used. The HashMap finds a group by key in
 * constant time.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from a key to a group of values, whose groups are kept in least recently used order:
 * {@link #get} moves a group to the front, {@link #removeLast} takes a value from the group used
 * longest ago. A key that is already in the map goes back to its pool.
 */
class GroupedKeyMap<K extends PoolableKey, V> {
  private final Group<K, V> head = new Group<>();
  private final Map<K, Group<K, V>> keyToGroup = new HashMap<>();

  public void put(K key, V value) {
    Group<K, V> group = keyToGroup.get(key);
    if (group == null) {
      group = new Group<>(key);
      // A new key starts at the tail, as the least recently used group.
      makeTail(group);
      keyToGroup.put(key, group);
    } else {
      // An equal key already owns the group, so this key object goes back to its pool.
      key.offer();
    }
    group.add(value);
  }

  @Nullable
  public V get(K key) {
    Group<K, V> group = keyToGroup.get(key);
    // A missing key gets an empty group, so the result is null but the key stays in the map at the
    // head.
    if (group == null) {
      group = new Group<>(key);
      keyToGroup.put(key, group);
    } else {
      key.offer();
    }
    makeHead(group);
    return group.removeLast();
  }

  @Nullable
  public V removeLast() {
    // Walks from the tail. Empty groups on the way are removed and their keys offered back. For
    // example, with groups A(2 values) then B(0 values) at the tail, B is dropped and A gives its
    // last value.
    Group<K, V> last = head.prev;
    while (last != head) {
      V removed = last.removeLast();
      if (removed != null) {
        return removed;
      }
      // The group is empty: drop it and give its key back.
      unlink(last);
      keyToGroup.remove(last.key);
      last.key.offer();
      last = last.prev;
    }
    return null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("GroupedKeyMap( ");
    boolean hadAtLeastOneItem = false;
    Group<K, V> current = head.next;
    while (current != head) {
      hadAtLeastOneItem = true;
      sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
      current = current.next;
    }
    if (hadAtLeastOneItem) {
      // Removes the trailing ", ".
      sb.delete(sb.length() - 2, sb.length());
    }
    return sb.append(" )").toString();
  }

  private void makeHead(Group<K, V> group) {
    unlink(group);
    group.prev = head;
    group.next = head.next;
    link(group);
  }

  private void makeTail(Group<K, V> group) {
    // A fresh group links to itself, so unlinking it changes nothing.
    unlink(group);
    group.prev = head.prev;
    group.next = head;
    link(group);
  }

  private static <K, V> void link(Group<K, V> group) {
    group.next.prev = group;
    group.prev.next = group;
  }

  private static <K, V> void unlink(Group<K, V> group) {
    group.prev.next = group.next;
    group.next.prev = group.prev;
  }

  private static class Group<K, V> {
    final K key;
    private List<V> values;
    Group<K, V> next;
    Group<K, V> prev;

    // The list head.
    Group() {
      this(null);
    }

    Group(K key) {
      next = prev = this;
      this.key = key;
    }

    @Nullable
    V removeLast() {
      final int valueSize = size();
      return valueSize > 0 ? values.remove(valueSize - 1) : null;
    }

    int size() {
      return values != null ? values.size() : 0;
    }

    void add(V value) {
      if (values == null) {
        values = new ArrayList<>();
      }
      values.add(value);
    }
  }
}
