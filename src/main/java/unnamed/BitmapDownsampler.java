/*
 * Passes decoding and format checks straight to the Glide Downsampler given to it, adding no logic
 * of its own.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes and downsamples bitmaps through Glide's {@link Downsampler}.
 */
public class BitmapDownsampler {
  private final Downsampler downsampler;

  public BitmapDownsampler(@NonNull Downsampler downsampler) {
    this.downsampler = downsampler;
  }

  /**
   * outWidth and outHeight are the target size Glide downsamples toward, so a large image is
   * decoded at a reduced resolution rather than at full size.
   */
  public Resource<Bitmap> decode(@NonNull InputStream is, int outWidth, int outHeight,
                                 @NonNull Options options) throws IOException {
    return downsampler.decode(is, outWidth, outHeight, options);
  }

  /**
   * True when the wrapped downsampler can decode the data in the buffer.
   */
  public boolean handles(@NonNull ByteBuffer byteBuffer) {
    return downsampler.handles(byteBuffer);
  }
}
