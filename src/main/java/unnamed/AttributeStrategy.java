package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.util.Util;

/**
 * A {@link BitmapStrategy} that stores {@link Bitmap}s in a {@link GroupedKeyMap}
 * by their dimensions and {@link android.graphics.Bitmap.Config}.
 *
 * 表示一个{@link BitmapStrategy}是一个存储了多个bitmap（{@link Bitmap}）的的组图（{@link GroupedKeyMap}），图片规格为bitmap的宽度、高度、配置（当前已缓存的图片的宽度、高度、配置）
 */
class AttributeStrategy implements BitmapStrategy {
  private final KeyPool keyPool = new KeyPool();
  private final GroupedKeyMap<Key, Bitmap> groupedMap = new GroupedKeyMap<>();

  static String getKeyString(int width, int height, Bitmap.Config config) {
    return "[" + width + "x" + height + "], " + config;
  }

  private static String getBitmapString(Bitmap bitmap) {
    return getKeyString(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
  }

  @Override
  public String getBitmapKey(Bitmap bitmap) {
    return getBitmapString(bitmap);
  }

  /**
  * Adds the bitmap to the backing {@link GroupedKeyMap}
  * by getting a {@link Key} from the {@link KeyPool} with the bitmaps width, height and config.
   *
   * 以bitmap的宽度、高度、配置作为key值存入组图中，对应的是bitmap的值。
  * */
  @Override
  public void put(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    Bitmap.Config config = bitmap.getConfig();
    Key key = keyPool.get(width, height, config);
    groupedMap.put(key, bitmap);
  }

  /**
  * Returns a {@link Bitmap} from the backing {@link GroupedKeyMap}
  * by getting a {@link Key} from the {@link KeyPool} with the given width, height and config.
   *
   * 根据给定的宽度、高度、bitmap配置返回匹配的已缓存的bitmap。
  *
  * */
  @Override
  public Bitmap get(int width, int height, Bitmap.Config config) {
    Key key = keyPool.get(width, height, config);
    return groupedMap.get(key);
  }

  @Override
  public int getSize(Bitmap bitmap) {
    return Util.getBitmapByteSize(bitmap);
  }

  @Override
  public Bitmap removeLast() {
    return groupedMap.removeLast();
  }

  /**
  * Returns a loggable string for the {@link Bitmap} of it's dimensions and {@link
  * android.graphics.Bitmap.Config}.
   *
   * 返回bitmap的宽度、高度、配置
  * */
  @Override
  public String getKey(int width, int height, Bitmap.Config config) {
    return getKeyString(width, height, config);
  }

  @Override
  public String toString() {
    return "AttributeStrategy:\n  " + groupedMap;
  }

  @VisibleForTesting
  static class Key implements PoolableKey {
    private final KeyPool keyPoolRef;
    private int width;
    private int height;
    private Bitmap.Config config;

    public Key(KeyPool keyPool) {
      this.keyPoolRef = keyPool;
    }

    public void init(int width, int height, Bitmap.Config config) {
      this.width = width;
      this.height = height;
      this.config = config;
    }

    @Override
    public void offer() {
      keyPoolRef.offer(this);
    }

    @Override
    public String toString() {
      return getKeyString(width, height, config);
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof Key) {
        Key other = (Key) o;
        return height == other.height && width == other.width && config == other.config;
      }
      return false;
    }

    @Override
    public int hashCode() {
      int result = width;
      result = 31 * result + height;
      result = 31 * result + (config != null ? config.hashCode() : 0);
      return result;
    }
  }

  @VisibleForTesting
  static class KeyPool extends AbstractKeyPool<Key> {
    KeyPool() {}

    Key get(int width, int height, Bitmap.Config config) {
      Key result = get();
      result.init(width, height, config);
      return result;
    }

    @Override
    protected Key create() {
      return new Key(this);
    }
  }
}
