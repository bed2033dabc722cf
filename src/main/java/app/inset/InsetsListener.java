package app.inset;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import i0.b0_2;
import i0.j0_2;
import i0.q_2;

/**
 * Dispatches the insets to all children of the parent layout and reports
 * the smallest child insets back to the handler.
 */
public class InsetsListener implements q_2 {

    public final InsetsLayout parent;
    public final Rect insets;

    /**
     * Create an insets listener that handles all children views.
     * @param parent parent layout with all children
     */
    public InsetsListener(@NonNull InsetsLayout parent) {
        this.parent = parent;
        this.insets = new Rect();
    }

    @NonNull
    @Override
    public j0_2 a(@NonNull View view,
                  @NonNull j0_2 insets) {
        // The handler's own result is what gets passed down to each child and merged below.
        j0_2 compatInsets = b0_2.E(view, insets);
        // When g() is true the result is returned as is and no child is visited.
        if (compatInsets.g()) {
            return compatInsets;
        }
        this.insets.left = compatInsets.c();
        this.insets.top = compatInsets.e();
        this.insets.right = compatInsets.d();
        this.insets.bottom = compatInsets.b();
        // The rect starts from the handler's result, so with no children the returned values equal
        // it.
        final int count = parent.getChildCount();
        for (int idx = 0; idx < count; ++idx) {
            j0_2 tmpInsets;
            // Each child gets the same insets. Each side keeps the smallest value seen, e.g. left
            // 24 with children reporting 24 and 0 gives 0.
            tmpInsets = b0_2.e(parent.getChildAt(idx), compatInsets);
            // parent inset size is determined with for the smallest children
            this.insets.left = Math.min(tmpInsets.c(), this.insets.left);
            this.insets.top = Math.min(tmpInsets.e(), this.insets.top);
            this.insets.right = Math.min(tmpInsets.d(), this.insets.right);
            this.insets.bottom = Math.min(tmpInsets.b(), this.insets.bottom);
        }
        // The rect is reused on every call, so it only holds the latest result.
        return compatInsets.h(this.insets.left, this.insets.top,
                              this.insets.right, this.insets.bottom);
    }
}
