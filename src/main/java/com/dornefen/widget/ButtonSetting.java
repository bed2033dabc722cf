package com.dornefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;
import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;

import m8.IconicsDrawable;

import styleable.StyleableAttrs;

public final class ButtonSetting extends RelativeLayout {
    public Map<Integer, View> views;

    public ButtonSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.views = new LinkedHashMap<>();
        LayoutInflater.from(context).inflate(R.layout.button_setting, this, true);
        if(attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttrs.ButtonSetting, 0, 0);
            String description = typedArray.getString(0);
            String title = typedArray.getString(2);
            ((TextView)this.findCachedViewById(R.id.title)).setText(title);
            if(description == null) {
                ((TextView)this.findCachedViewById(R.id.description)).setVisibility(8);
            }
            else {
                ((TextView)this.findCachedViewById(R.id.description)).setText(description);
            }
            String icon = typedArray.getString(1);
            IconicsImageView iconView = (IconicsImageView)this.findCachedViewById(R.id.icon);
            IconicsDrawable drawable = new IconicsDrawable(context);
            drawable.i(icon);
            drawable.e(R.color.white);
            iconView.setIcon(drawable);
            typedArray.recycle();
        }
    }

    public View findCachedViewById(int id) {
        View view = this.views.get(id);
        if(view == null) {
            view = this.findViewById(id);
            if(view == null) {
                return null;
            }
            this.views.put(id, view);
        }
        return view;
    }
}
