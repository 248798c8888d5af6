package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * A class for decoding and sequencing frames from an animated gif file.
 */
public interface GifDecoder {
  int getWidth();

  int getHeight();

  /**
   * Returns the data from the GIF in its raw form.
   */
  @NonNull
  ByteBuffer getData();

  int getCurrentFrameIndex();

  void resetFrameIndex();

  int getFrameCount();

  /**
   * Get the estimated size the given gif may take up in memory.
   */
  int getByteSize();

  void advance();

  /**
   * Returns the current frame image, or {@code null}.
   */
  @Nullable
  Bitmap getNextFrame();

  void clear();

  /**
   * Sets the default config to use when decoding frames.
   */
   void setDefaultBitmapConfig(@NonNull Bitmap.Config config);

  /**
   * An interface that can be used to allow {@link GifDecoder} instances to
   * reuse reusable Bitmaps and arrays.
   */
  interface BitmapProvider {
    /**
     * Returns a {@link Bitmap} with exactly the given width, height, and {@link android.graphics.Bitmap.Config}.
     *
     * @param width The width in pixels of the desired {@link Bitmap}.
     * @param height The height in pixels of the desired {@link Bitmap}.
     * @param config The {@link android.graphics.Bitmap.Config} of the desired {@link Bitmap}.
     * @return A new or reused {@link Bitmap}.
     */
    @NonNull
    Bitmap obtain(int width, int height, @NonNull Bitmap.Config config);

    /**
     * Releases the given {@link Bitmap}.
     *
     * @param bitmap the returned Bitmap.
     */
    void release(@NonNull Bitmap bitmap);

    /**
     * Returns a byte array of at least the given size in bytes.
     *
     * @param size The minimum size for the array.
     * @return A new or reused array of {@code size} or greater length.
     */
    @NonNull
    byte[] getByteArray(int size);

    /**
     * Releases the given byte array.
     *
     * @param bytes the returned byte array.
     */
    void releaseByteArray(@NonNull byte[] bytes);

    /**
     * Returns an int array of at least the given size.
     *
     * @param size The minimum size for the array.
     * @return A new or reused array of {@code size} or greater length.
     */
    @NonNull
    int[] getIntArray(int size);

    /**
     * Releases the given int array.
     */
    void releaseIntArray(@NonNull int[] array);
  }
}
