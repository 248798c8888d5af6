/*
 * Lets Glide hold a Drawable that Glide did not create. newInstance turns null into a null
 * resource, getSize gives the pool an estimate, and recycle leaves the drawable untouched.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

/**
 * A {@link Resource} over a {@link Drawable} the caller still owns: recycling it does nothing.
 */
final class DrawableResourceWrapper extends DrawableResource<Drawable> {

  private DrawableResourceWrapper(Drawable drawable) {
    super(drawable);
  }

  @Nullable
  static Resource<Drawable> newInstance(@Nullable Drawable drawable) {
    return drawable != null ? new DrawableResourceWrapper(drawable) : null;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  @Override
  public Class<Drawable> getResourceClass() {
    // Reports the drawable's runtime class, such as BitmapDrawable, not Drawable itself. The
    // unchecked cast holds because that class is always a Drawable subtype.
    return (Class<Drawable>) drawable.getClass();
  }

  /**
   * A 100x50 drawable gives 100 × 50 × 4 = 20000. A drawable with no intrinsic size reports -1 for
   * each side, so -1 × -1 × 4 = 4. A mix such as 100 and -1 gives -400, which max lifts to 1.
   */
  @Override
  public int getSize() {
    // Assume the drawable is backed by ARGB_8888 pixels of its intrinsic size.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public void recycle() {
    // The drawable is not ours to recycle.
  }
}
