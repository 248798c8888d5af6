/*
 * Makes Glide's pooled buffered stream available under this package's ByteArrayPool type.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.InputStream;

/**
 * A buffered, markable stream whose buffer comes from (and goes back to) a {@link ByteArrayPool}.
 */
public class RecyclableInputStream extends RecyclableBufferedInputStream {
  public RecyclableInputStream(@NonNull InputStream in, @NonNull ByteArrayPool byteArrayPool) {
    super(in, byteArrayPool);
  }
}
