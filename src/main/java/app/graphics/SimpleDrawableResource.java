/*
 * Wraps any drawable with a size estimate of four bytes per pixel and a release that does nothing.
 */
package app.graphics;

import android.graphics.drawable.Drawable;

/**
 * Drawable resource with nothing to release.
 */
public final class SimpleDrawableResource extends DrawableResource<Drawable> {
	public SimpleDrawableResource(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize() {
		// A 10 by 20 drawable reports 800; a zero or negative product reports 1.
		return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
	}

	@Override
	public Class<Drawable> getResourceClass() {
		return (Class<Drawable>) drawable.getClass();
	}

	@Override
	public void release() {
	}
}
