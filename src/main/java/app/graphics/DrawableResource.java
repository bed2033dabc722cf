/*
 * Holds a non-null drawable for the decoding engine: prepare warms its bitmap before drawing, and
 * get hands out a drawable to display.
 */
package app.graphics;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.animated.FrameDrawable;
import app.engine.DecodedResource;
import app.engine.Preparable;

public abstract class DrawableResource<T extends Drawable> implements DecodedResource, Preparable {
	public final T drawable;

	public DrawableResource(T drawable) {
		if (drawable == null) {
			throw new NullPointerException("Argument must not be null");
		} else {
			this.drawable = drawable;
			return;
		}
	}

	@Override
	public void prepare() {
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).getBitmap().prepareToDraw();
		} else if (drawable instanceof FrameDrawable) {
			((FrameDrawable) drawable).getFrameBitmap().prepareToDraw();
		}
	}

	@Override
	public Object get() {
		Drawable.ConstantState constantState = drawable.getConstantState();

		// A drawable without a constant state cannot be cloned, so every caller then shares the
		// one wrapped instance.
		return constantState == null ? drawable : constantState.newDrawable();
	}
}
