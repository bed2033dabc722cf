/*
 * Defines what a concrete action bar must provide: abstract methods for visibility, display
 * options, navigation mode, title, background and menu key handling. The menu, focus, shortcut-key
 * and action-mode hooks are overridable and return false or null unless a subclass overrides them,
 * and onDestroy does nothing. It also carries a layout params type for action bar children that
 * adds a gravity to margin params, a deprecated action type and a menu visibility listener.
 */
package app.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import actionmode.SupportActionMode;

import attrs.ActionBarStyleables;

public abstract class ActionBarBase {
   public boolean openOptionsMenu() {
      return false;
   }

   public abstract boolean collapseActionView();

   public abstract void dispatchMenuVisibilityChanged(boolean visible);

   public abstract int getDisplayOptions();

   public abstract Context getThemedContext();

   public abstract void hide();

   public boolean invalidateOptionsMenu() {
      return false;
   }

   public abstract void onConfigurationChanged(Configuration config);

   public void onDestroy() {
   }

   public abstract boolean performMenuKeyDown(int keyCode, KeyEvent event);

   public boolean performMenuShortcutKey(KeyEvent event) {
      return false;
   }

   public boolean requestFocus() {
      return false;
   }

   public abstract void setBackgroundDrawable(Drawable drawable);

   public abstract void setDisplayHomeAsUpEnabled(boolean enabled);

   public abstract void setHomeButtonEnabled(boolean enabled);

   public abstract void setNavigationMode(int mode);

   public abstract void setShowHideAnimationEnabled(boolean enabled);

   public abstract void setWindowTitle(CharSequence title);

   public abstract void show();

   public SupportActionMode startActionMode(SupportActionMode.Callback callback) {
      return null;
   }

   public static class LayoutParams extends ViewGroup.MarginLayoutParams {
      public int gravity = 0;

      public LayoutParams(Context context, AttributeSet attrs) {
         super(context, attrs);
         // Gravity comes from index 0 of the action bar layout styleable, with 0 as the fallback.
         // The TypedArray is recycled straight after because it must not be used once returned.
         TypedArray array = context.obtainStyledAttributes(attrs, ActionBarStyleables.actionBarLayout);
         gravity = array.getInt(0, 0);
         array.recycle();
      }

      public LayoutParams(int width, int height) {
         super(width, height);
         // start | center_vertical
         gravity = 8388627;
      }

      public LayoutParams(LayoutParams source) {
         super(source);
         gravity = source.gravity;
      }

      /**
       * Only width and height are copied here and gravity stays 0. Java picks the overload by
       * static type, so an ActionBarBase.LayoutParams passed as a plain ViewGroup.LayoutParams
       * also loses its gravity.
       */
      public LayoutParams(ViewGroup.LayoutParams source) {
         super(source);
      }
   }

   @Deprecated
   public abstract static class LegacyAction {
      public abstract void perform();
   }

   public interface OnMenuVisibilityListener {
      void onMenuVisibilityChanged(boolean visible);
   }
}
