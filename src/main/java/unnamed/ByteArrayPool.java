/*
 * An ArrayPool that forwards every call to one Glide LruArrayPool built with its default size.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

/**
 * The pool of byte buffers the stream decoders read through; it keeps the buffers in Glide's
 * {@link LruArrayPool}.
 */
public class ByteArrayPool implements ArrayPool {
  private final LruArrayPool pool = new LruArrayPool();

  @Override
  public <T> void put(@NonNull T array, @NonNull Class<T> arrayClass) {
    pool.put(array, arrayClass);
  }

  @Override
  public <T> void put(@NonNull T array) {
    pool.put(array);
  }

  @NonNull
  @Override
  public <T> T get(int size, @NonNull Class<T> arrayClass) {
    // Under Glide's ArrayPool contract, get may return an array longer than size, while getExact
    // returns one of exactly that length.
    return pool.get(size, arrayClass);
  }

  @NonNull
  @Override
  public <T> T getExact(int size, @NonNull Class<T> arrayClass) {
    return pool.getExact(size, arrayClass);
  }

  @Override
  public void clearMemory() {
    pool.clearMemory();
  }

  @Override
  public void trimMemory(int level) {
    // The level is a ComponentCallbacks2 trim level, and the pool evicts more at higher levels;
    // clearMemory empties it completely.
    pool.trimMemory(level);
  }
}
