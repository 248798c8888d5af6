/*
 * Glide decoder that turns an InputStream into a Bitmap resource by delegating to Downsampler.
 * decode layers three streams over the source: a buffering RecyclableInputStream, an
 * ExceptionPassthroughInputStream that records read errors, and a MarkEnforcingInputStream on top.
 * It then passes StreamDecodeCallbacks so the Downsampler can fix the mark limit after reading
 * bounds and have a recorded read error rethrown after decoding. The wrappers it creates are
 * released when decode ends, whether it returns or throws.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;

import java.io.IOException;
import java.io.InputStream;

public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
  private final Downsampler downsampler;
  private final ByteArrayPool byteArrayPool;

  public StreamBitmapDecoder(Downsampler downsampler, ByteArrayPool byteArrayPool) {
    this.downsampler = downsampler;
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public Resource<Bitmap> decode(
      @NonNull InputStream source, int width, int height, @NonNull Options options)
      throws IOException {
    // Use to fix the mark limit to avoid allocating buffers that fit entire images.
    final RecyclableInputStream bufferedStream;
    final boolean ownsBufferedStream;
    // A source that is already a RecyclableInputStream is used as it is and left for its owner to
    // release. Any other source gets a new buffered wrapper backed by byteArrayPool, which this
    // call owns.
    if (source instanceof RecyclableInputStream) {
      bufferedStream = (RecyclableInputStream) source;
      ownsBufferedStream = false;
    } else {
      bufferedStream = new RecyclableInputStream(source, byteArrayPool);
      ownsBufferedStream = true;
    }
    // Use to retrieve exceptions thrown while reading.
    ExceptionPassthroughInputStream exceptionCatcher =
        ExceptionPassthroughInputStream.obtain(bufferedStream);
    // MarkEnforcingInputStream keeps reads within the current mark limit, so a reset back to the
    // mark stays possible.
    MarkEnforcingInputStream exceptionStream =
        new MarkEnforcingInputStream(exceptionCatcher);

    StreamDecodeCallbacks callbacks = new StreamDecodeCallbacks(bufferedStream, exceptionCatcher);
    try {
      return downsampler.decode(exceptionStream, width, height, options, callbacks);
    } finally {
      // Runs on success and failure alike. The pooled exception catcher is returned, and only a
      // wrapper created here is released, never the caller's stream.
      exceptionCatcher.release();
      if (ownsBufferedStream) {
        bufferedStream.release();
      }
    }
  }

  @Override
  public boolean handles(@NonNull InputStream source, @NonNull Options options) {
    // Whether a source is handled depends only on Downsampler; the options are ignored.
    return downsampler.handles(source);
  }

  static class StreamDecodeCallbacks implements Downsampler.DecodeCallbacks {
    private final RecyclableInputStream stream;
    private final ExceptionPassthroughInputStream exceptionCatcher;

    StreamDecodeCallbacks(
        RecyclableInputStream stream, ExceptionPassthroughInputStream exceptionCatcher) {
      this.stream = stream;
      this.exceptionCatcher = exceptionCatcher;
    }

    @Override
    public void onObtainBounds() {
      // Called once the image bounds are known; from this point the buffered stream stops growing
      // its mark buffer.
      stream.fixMarkLimit();
    }

    @Override
    public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) throws IOException {
      // Read errors are swallowed by exceptionCatcher during decoding and surface here. A decoded
      // bitmap is returned to the pool before the rethrow so that it is not lost.
      IOException e = exceptionCatcher.getException();
      if (e != null) {
        if (downsampled != null) {
          bitmapPool.put(downsampled);
        }
        throw e;
      }
    }
  }
}
