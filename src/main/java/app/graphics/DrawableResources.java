package app.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.compat.CompatResources;
import app.content.ContextResources;
import app.res.ResourcesUtils;
import app.theme.ThemedContext;

/**
 * Loads drawables, preferring the compat loader.
 */
public final class DrawableResources {

	/**
	 * Cleared once the compat loader turns out to be missing.
	 */
	public static volatile boolean vectorEnabled = true;

	/**
	 * Loads a drawable through the compat loader if available, otherwise
	 * from the plain resources of <code>resContext</code>.
	 * @param context the calling context
	 * @param resContext the context owning the resource
	 * @param drawableRes the drawable resource id
	 * @param theme the theme to apply, or null for the theme of <code>resContext</code>
	 * @return the loaded drawable
	 */
	public static Drawable loadDrawable(Context context, Context resContext, int drawableRes, Resources.Theme theme) {
		try {
			// Once cleared, this is never set back to true, so every later call goes straight to
			// the plain lookup.
			if (vectorEnabled) {
				return CompatResources.getDrawable(theme != null ? new ThemedContext(resContext, theme) : resContext, drawableRes);
			}
		} catch (NoClassDefFoundError e) {
			// Compat loader missing, do not try it again
			vectorEnabled = false;
		} catch (IllegalStateException e) {
			// Failures for this package's own resources propagate. Resources of another package
			// fall back to ContextResources.
			if (context.getPackageName().equals(resContext.getPackageName())) {
				// Resource of the own package, throw exception
				throw e;
			}
			return ContextResources.getDrawable(resContext, drawableRes);
		} catch (Resources.NotFoundException nfe) {
			// fall through to the plain resource lookup
		}
		// A null theme falls back to the theme of resContext.
		return ResourcesUtils.getDrawable(resContext.getResources(), drawableRes, theme != null ? theme : resContext.getTheme());
	}
}
