/*
 * Builds a settings row by inflating the button_setting layout into itself. It fills the title, an
 * optional description and an Iconics icon, colored white, from XML attributes. Child views are
 * looked up through a small id-to-view cache.
 */
package com.dornefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ButtonSetting extends RelativeLayout {
    /**
     * Caches views by id so each findViewById runs at most once per view that is found.
     */
    public Map<Integer, View> views;

    public ButtonSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.views = new LinkedHashMap<>();
        // attachToRoot is true, so the layout's children become children of this view and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.button_setting, this, true);
        if(attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ButtonSetting, 0, 0);
            String description = typedArray.getString(R.styleable.ButtonSetting_description);
            String title = typedArray.getString(R.styleable.ButtonSetting_title);
            ((TextView)this.findCachedViewById(R.id.title)).setText(title);
            // Without a description attribute the description view is hidden; 8 is View.GONE, so
            // it takes no space.
            if(description == null) {
                ((TextView)this.findCachedViewById(R.id.description)).setVisibility(8);
            }
            else {
                ((TextView)this.findCachedViewById(R.id.description)).setText(description);
            }
            // The icon name is read from the iconName attribute and drawn in white.
            String icon = typedArray.getString(R.styleable.ButtonSetting_iconName);
            IconicsImageView iconView = (IconicsImageView)this.findCachedViewById(R.id.icon);
            IconicsDrawable drawable = new IconicsDrawable(context);
            drawable.icon(icon);
            drawable.colorRes(R.color.white);
            iconView.setIcon(drawable);
            // Recycled only after the last attribute read, since a TypedArray must not be used
            // after recycle.
            typedArray.recycle();
        }
    }

    /**
     * Returns the cached view or looks it up and caches it. A null result is not cached, so a view
     * added later can still be found.
     */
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
