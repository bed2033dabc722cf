/*
 * A shared listener whose true result keeps the view's own touch handling, clicks included, from
 * running.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener
{
    /**
     * It holds no state, so one instance can serve every view.
     */
    public static final NoOpTouchListener INSTANCE = new NoOpTouchListener();
    
    // Consumes every touch event
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        return true;
    }
}
