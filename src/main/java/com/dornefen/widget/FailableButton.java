/*
 * Image button that adds a custom state_failed drawable state while its failed flag is set, so
 * state-list drawables can style a failure.
 */
package com.dornefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mikepenz.iconics.view.IconicsImageButton;
import com.tigoptt.ptt.R;

public class FailableButton extends IconicsImageButton {
    /**
     * One-element state set merged into the drawable state while failed is true.
     */
    public static final int[] FAILED_STATE_SET;
    public boolean failed;

    static {
        FAILED_STATE_SET = new int[]{R.attr.state_failed};
    }

    public FailableButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.failed = false;
    }

    @Override  // android.widget.ImageView
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates needs to append state_failed without
        // running out of room.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (failed) {
            ImageView.mergeDrawableStates(drawableState, FailableButton.FAILED_STATE_SET);
        }
        return drawableState;
    }

    @Override  // android.view.View
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Refreshes only on a real change; refreshDrawableState runs onCreateDrawableState again,
     * which adds or drops the failed state.
     */
    public void setFailed(boolean failed) {
        if(this.failed != failed) {
            this.failed = failed;
            this.refreshDrawableState();
        }
    }
}
