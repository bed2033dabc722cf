/*
 * A settings row that inflates a title, a unit label and a SeekBar into itself and configures them
 * from XML attributes. It exposes the SeekBar's max and progress as the slider's own max and
 * value. No value is stored separately: every getter and setter goes straight to the SeekBar,
 * reached through a per-instance view cache. The value change listener is only stored and returned
 * here.
 */
package com.dornefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.attachment.ViewCallback;

import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;

import settings.SeekBarChangeHandler;
import settings.SettingView;

public final class SliderSetting extends LinearLayout implements SettingView {
   public Map<Integer, View> views = new LinkedHashMap<Integer, View>();
   public ViewCallback valueChangeListener;

   public SliderSetting(Context context, AttributeSet attrs) {
      super(context, attrs);
      LayoutInflater.from(context).inflate(R.layout.slider_setting, this, true);
      // Without attributes, the title and unit keep their inflated text, max keeps the SeekBar's
      // default and no seek bar change handler is attached.
      if (attrs != null) {
         // The max falls back to 100 when unset.
         TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SliderSetting, 0, 0);
         ((TextView)this.findCachedView(R.id.title)).setText(array.getString(R.styleable.SliderSetting_title));
         ((TextView)this.findCachedView(R.id.unit)).setText(array.getString(R.styleable.SliderSetting_unit));
         ((SeekBar)this.findCachedView(R.id.slider)).setMax(array.getInt(R.styleable.SliderSetting_max, 100));
         ((SeekBar)this.findCachedView(R.id.slider)).setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
         // Recycle only after every attribute has been read, because the array is invalid
         // afterwards.
         array.recycle();
      }

   }

   // Looks up a child view by id and remembers it once found.
   public View findCachedView(int id) {
      // Only found views are cached, and a cached view is kept for the life of this row. An id
      // that is absent is searched again on every call and yields null each time.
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
    * Only the SeekBar is disabled, and nothing in this class enables it again.
    */
   @Override
   public void disable() {
      ((SeekBar)this.findCachedView(R.id.slider)).setEnabled(false);
   }

   public final int getMax() {
      return ((SeekBar)this.findCachedView(R.id.slider)).getMax();
   }

   public ViewCallback getOnValueChangeListener() {
      return this.valueChangeListener;
   }

   public final int getValue() {
      return ((SeekBar)this.findCachedView(R.id.slider)).getProgress();
   }

   public final void setMax(int max) {
      ((SeekBar)this.findCachedView(R.id.slider)).setMax(max);
   }

   @Override
   public void setOnValueChangeListener(ViewCallback listener) {
      this.valueChangeListener = listener;
   }

   /**
    * The SeekBar reports a programmatic progress change to its listener with fromUser false when
    * the progress actually changes.
    */
   public final void setValue(int value) {
      ((SeekBar)this.findCachedView(R.id.slider)).setProgress(value);
   }
}
