/*
 * Shows a dialog that cannot be dismissed, telling the user the license is invalid. Title and
 * reason come from intent extras. The reason is shown after the LicenseHeader string in a custom
 * layout, and only the positive button closes the dialog through a DialogCloseListener built from
 * this activity and 0.
 */
package com.dornefen.ptt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import core.DialogCloseListener;
import app.attachment.FileLogger;

public class LicenseInvalid extends Activity
{
    public static final int DEFAULT_VALUE=0;
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        FileLogger.debug("LicenseInvalid", "onCreate ()");

        // Must be called before any content is added to the window, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // A missing extra gives null, which string concatenation below shows as "null" after the
        // header.
        String Message = intent.getStringExtra("com.dornefen.ptt.license.invalid.extra.REASON");
        String Title = intent.getStringExtra("com.dornefen.ptt.license.invalid.extra.TITLE");

        View v = LayoutInflater.from(LicenseInvalid.this).inflate(R.layout.license_invalid_dialog, null);

        ((TextView)v.findViewById(R.id.explanation)).setText(getString(R.string.LicenseHeader) +  Message);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(Title);
        // With both cancel options off, back and outside taps do nothing, leaving the positive
        // button as the only way out.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        // The true argument wraps the custom view in a scroll view, so a long reason can scroll.
        builder.customView(v, true);
        builder.positiveText(R.string.LicenseInvalidDialog_Close);
        builder.onPositive(new DialogCloseListener(this, 0));
        builder.show();
    }
}
