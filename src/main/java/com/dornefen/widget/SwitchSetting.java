/*
 * A settings row with a title, an optional description, an optional icon and a Switch, inflated
 * into itself and configured from XML attributes. The checked state lives only in the Switch,
 * which every accessor reaches through an id-keyed view cache. After attribute setup, the
 * constructor attaches a CheckedChangeHandler to the switch. It attaches one shared
 * OnClickDispatcher to the switch, the row, the title and the description, and a separate
 * SettingClickListener to the icon. The delegate, icon and value listeners are plain fields that
 * are only stored and returned here.
 */
package com.dornefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.attachment.ViewCallback;

import app.ui.OnClickDispatcher;
import app.ui.SettingClickListener;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;

import settings.CheckedChangeHandler;
import settings.SettingView;

public final class SwitchSetting extends RelativeLayout implements SettingView {
   public static final int DEFAULT_VALUE = 0;
   public Map<Integer, View> views = new LinkedHashMap<Integer, View>();
   public OnClickListener onDelegateClickListener;
   public OnClickListener onIconClickListener;
   public ViewCallback valueChangeListener;

   public SwitchSetting(Context context, AttributeSet attrs) {
      super(context, attrs);
      LayoutInflater.from(context).inflate(R.layout.switch_setting, this, true);
      if (attrs != null) {
         // Attributes are read only when XML supplied any, while the listener wiring after this
         // block runs either way.
         TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchSetting, 0, 0);
         String description = array.getString(R.styleable.SwitchSetting_description);
         ((TextView)this.findCachedView(R.id.title)).setText(array.getString(R.styleable.SwitchSetting_title));
         // A missing description hides its TextView so the row does not show an empty line.
         if (description == null) {
            ((TextView)this.findCachedView(R.id.description)).setVisibility(8);
         } else {
            ((TextView)this.findCachedView(R.id.description)).setText(description);
         }

         String iconName = array.getString(R.styleable.SwitchSetting_iconName);
         // With no icon name the icon view is hidden but still exists, so it still receives the
         // icon click listener attached later.
         if (iconName == null) {
            ((IconicsImageView)this.findCachedView(R.id.icon)).setVisibility(8);
         } else {
            IconicsImageView iconView = (IconicsImageView)this.findCachedView(R.id.icon);
            // The icon is built from its name and tinted with the white color resource before it
            // is set on the view.
            IconicsDrawable icon = new IconicsDrawable(context);
            icon.icon(iconName);
            icon.colorRes(R.color.white);
            iconView.setIcon(icon);
         }

         // Recycle after the last attribute read, because the array must not be used afterwards.
         array.recycle();
      }

      ((Switch)this.findCachedView(R.id.checkbox)).setOnCheckedChangeListener(new CheckedChangeHandler(this));
      // One dispatcher instance serves the switch, the row, the title and the description, so
      // clicks on any of them reach the same handler. The icon gets its own listener and is
      // handled separately.
      OnClickListener clickListener = new OnClickDispatcher(this, 4);
      ((Switch)this.findCachedView(R.id.checkbox)).setOnClickListener(clickListener);
      this.setOnClickListener(clickListener);
      ((TextView)this.findCachedView(R.id.title)).setOnClickListener(clickListener);
      ((TextView)this.findCachedView(R.id.description)).setOnClickListener(clickListener);
      ((IconicsImageView)this.findCachedView(R.id.icon)).setOnClickListener(new SettingClickListener(this, 3));
   }

   // Looks up a child view by id and remembers it once found.
   public View findCachedView(int id) {
      // Only found views are cached. A missing id is looked up again on each call and returns
      // null.
      Map<Integer, View> views = this.views;
      View view = views.get(id);
      View result = view;
      if (view == null) {
         view = this.findViewById(id);
         if (view == null) {
            view = null;
         } else {
            views.put(id, view);
         }

         result = view;
      }

      return result;
   }

   /**
    * Only the switch is disabled, and the row, title, description and icon keep their click
    * listeners.
    */
   @Override
   public void disable() {
      ((Switch)this.findCachedView(R.id.checkbox)).setEnabled(false);
   }

   public final boolean getChecked() {
      return ((Switch)this.findCachedView(R.id.checkbox)).isChecked();
   }

   public final OnClickListener getOnDelegateClickListener() {
      return this.onDelegateClickListener;
   }

   public final OnClickListener getOnIconClickListener() {
      return this.onIconClickListener;
   }

   public ViewCallback getOnValueChangeListener() {
      return this.valueChangeListener;
   }

   public final Switch getViewCheckBox() {
      Switch checkBox = (Switch)this.findCachedView(R.id.checkbox);
      return checkBox;
   }

   public final IconicsImageView getViewImageButton() {
      IconicsImageView iconView = (IconicsImageView)this.findCachedView(R.id.icon);
      return iconView;
   }

   /**
    * CompoundButton notifies its checked-change listener, here the CheckedChangeHandler, when a
    * programmatic call actually changes the state.
    */
   public final void setChecked(boolean checked) {
      ((Switch)this.findCachedView(R.id.checkbox)).setChecked(checked);
   }

   public final void setOnDelegateClickListener(OnClickListener listener) {
      this.onDelegateClickListener = listener;
   }

   public final void setOnIconClickListener(OnClickListener listener) {
      this.onIconClickListener = listener;
   }

   @Override
   public void setOnValueChangeListener(ViewCallback listener) {
      this.valueChangeListener = listener;
   }

   /**
    * Visibility applies to the whole row, not to one child view.
    */
   public final void setOptionViewVisibility(int visibility) {
      this.setVisibility(visibility);
   }
}
