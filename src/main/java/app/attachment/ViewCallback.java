/*
 * Callback interface notified with the view that was clicked.
 */
package app.attachment;

import android.view.View;

public interface ViewCallback {
	void onViewClicked(View view);
}
