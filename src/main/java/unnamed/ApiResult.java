/*
 * Immutable value type, generated by AutoValue, that carries an optional app id, an optional
 * status and a duration in milliseconds. Instances are made only through the builder returned by
 * newBuilder().
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ApiResult {
  public enum Status {
    OK,
    BAD_CONFIG,
    AUTH_ERROR
  }

  @Nullable
  public abstract String getAppId();

  @Nullable
  public abstract Status getStatus();

  @NonNull public abstract long getDurationMillis();

  /** Builder for instances of {@link ApiResult}. */
  @AutoValue.Builder
  public abstract static class Builder {
    @NonNull
    public abstract Builder setAppId(@NonNull String appId);

    @NonNull
    public abstract Builder setStatus(@NonNull Status status);

    @NonNull
    public abstract Builder setDurationMillis(long durationMillis);

    /** Builds the {@link ApiResult} instance. */
    @NonNull
    public abstract ApiResult build();
  }

  @NonNull
  public static ApiResult.Builder newBuilder() {
    // The duration is preset to 0 so that build() succeeds even when the caller never sets it. App
    // id and status are nullable, so they may stay unset.
    return new AutoValue_ApiResult.Builder().setDurationMillis(0L);
  }
}
