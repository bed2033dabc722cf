/*
 * Link movement method that logs and swallows any exception from the standard link handling and
 * always reports the touch as consumed, even after a failure.
 */
package app.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import app.attachment.FileLogger;

public class LinkClickMovement extends LinkMovementMethod {

	public LinkClickMovement(PartnerFragment partnerFragment) {
	}

	@Override
	public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
		try {
			super.onTouchEvent(textView, spannable, event);
		} catch (Exception e) {
			FileLogger.warn("PartnerFragment", "Web Link Click error:" + e);
		}
		return true;
	}
}
