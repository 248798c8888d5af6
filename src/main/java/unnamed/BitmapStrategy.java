package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * Strategies for adding, removing and retrieving {@link Bitmap}s from the pool.
 *
 * 表示图片在Lruchace中用以key、get的策略。
 */
interface BitmapStrategy {

  /**
   * Adds the given {@link Bitmap} to the pool.
   *
   * @param bitmap The {@link Bitmap} to add to the pool.
   *
   * 规格化后的bitmap会放入缓存。
   */
  void put(Bitmap bitmap);

  /**
   * Returns a {@link Bitmap} of the given width, height, and {@link android.graphics.Bitmap.Config}.
   *
   * @param width The required width of the {@link Bitmap}.
   * @param height The required height of the {@link Bitmap}.
   * @param config The required config of the {@link Bitmap}.
   *
   * 返回与给定宽度、高度、配置相匹配的规格化的bitmap。
   */
  @Nullable
  Bitmap get(int width, int height, Bitmap.Config config);

  /**
   * Returns the size in bytes of the given {@link Bitmap}.
   *
   * @param bitmap The {@link Bitmap}.
   *
   * 返回字节数据长度。
   */
  int getSize(Bitmap bitmap);

  /**
   * Removes the {@link Bitmap} most-recently added to the pool and returns it.
   *
   * 移除缓存中最近的bitmap。
   */
  @Nullable
  Bitmap removeLast();

  /**
   * Returns an identifying {@link String} for the given {@link Bitmap}.
   *
   * @param bitmap The {@link Bitmap}.
   */
  String getBitmapKey(Bitmap bitmap);

  /**
   * Returns an identifying {@link String} for the given {@link Bitmap} attributes.
   *
   * @param width The required width of the {@link Bitmap}.
   * @param height The required height of the {@link Bitmap}.
   * @param config The required config of the {@link Bitmap}.
   *
   * 根据给定的宽度、高度、配置获取key值。
   */
  String getKey(int width, int height, Bitmap.Config config);
}
