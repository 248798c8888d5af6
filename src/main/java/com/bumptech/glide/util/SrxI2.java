package com.bumptech.glide.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that catches {@link IOException}s raised while reading and keeps the
 * first one, so a decoder can finish and throw it afterwards. It works through Glide's
 * {@link ExceptionPassthroughInputStream}.
 */
public final class SrxI2 extends InputStream {
  private final ExceptionPassthroughInputStream wrapped;

  private SrxI2(ExceptionPassthroughInputStream wrapped) {
    this.wrapped = wrapped;
  }

  /** Returns a stream over {@code toWrap} that records read errors. */
  @NonNull
  public static SrxI2 tRk7A904(@NonNull InputStream toWrap) {
    return new SrxI2(ExceptionPassthroughInputStream.obtain(toWrap));
  }

  /** The first exception raised while reading, or {@code null}. */
  @Nullable
  public IOException JI010b() {
    return wrapped.getException();
  }

  /** Hands the wrapped stream back to Glide's pool; this stream is not used afterwards. */
  public void release() {
    wrapped.release();
  }

  @Override
  public int available() throws IOException {
    return wrapped.available();
  }

  @Override
  public void close() throws IOException {
    wrapped.close();
  }

  @Override
  public void mark(int readLimit) {
    wrapped.mark(readLimit);
  }

  @Override
  public boolean markSupported() {
    return wrapped.markSupported();
  }

  @Override
  public int read() throws IOException {
    return wrapped.read();
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    return wrapped.read(buffer);
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    return wrapped.read(buffer, byteOffset, byteCount);
  }

  @Override
  public void reset() throws IOException {
    wrapped.reset();
  }

  @Override
  public long skip(long byteCount) throws IOException {
    return wrapped.skip(byteCount);
  }
}
