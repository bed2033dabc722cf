/*
 * Asks the user for a provider code and passes it to PTTActivity. onCreate shows a manual-entry
 * dialog with the spinner hidden but selected at position 3, and its OK button hands the field and
 * spinner to an apply callback. showCodeDialog shows the spinner instead: position 0 disables OK
 * and position 3 reveals the text field. submitCode turns the selected position into a code
 * string, then either reopens showCodeDialog for an empty code or starts PTTActivity with the code
 * and finishes.
 */
package com.dornefen.ptt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import androidx.appcompat.app.AppCompatActivity;

import app.click.CancelListener;
import app.click.FinishOnCancelListener;
import app.click.ProviderCodeApplyCallback;
import app.click.ProviderCodeSaveCallback;

import app.attachment.FileLogger;

public class ProviderCode extends AppCompatActivity {

    public static final int defaultPosition = 0;
    /**
     * Holds this activity; submitCode uses it as the context of the PTTActivity intent.
     */
    public Context activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.debug("ProviderCode", "onCreate ()");

        setContentView(R.layout.provider_code_activity);
        activity = this;

        View view = LayoutInflater.from(this).inflate(R.layout.provider_code_dialog, null, false);
        TextView name = (TextView) view.findViewById(R.id.name);
        final EditText providerCode = (EditText) view.findViewById(R.id.provider_code_edit);
        Spinner providerSpinner = (Spinner) view.findViewById(R.id.provider_code_spinner);
        int position = 3;

        // The hidden spinner is left at position 3, so submitCode, which reads the selected
        // position, takes the typed text as the code.
        providerSpinner.setSelection(position);
        providerSpinner.setVisibility(View.GONE);

        name.setText(R.string.provider_code_message_manual);
        providerCode.setVisibility(View.VISIBLE);
        providerCode.setHint(R.string.provider_code_default_hint);
        providerCode.requestFocus();

        InputMethodManager showSoftInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        showSoftInput.showSoftInput(providerCode, 0);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, false);
        builder.cancelable(true);
        builder.canceledOnTouchOutside(true);
        // Cancelling, including a touch outside the dialog, goes to this listener.
        builder.cancelListener(new FinishOnCancelListener(this));
        builder.positiveText(R.string.provider_code_ok);
        builder.onPositive(new ProviderCodeApplyCallback(this, providerCode, providerSpinner));

        builder.show();
    }

    public final void showCodeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.provider_code_dialog, null, false);

        final EditText providerCode = (EditText) view.findViewById(R.id.provider_code_edit);
        final Spinner providerSpinner = (Spinner) view.findViewById(R.id.provider_code_spinner);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, false);
        builder.cancelable(true);
        builder.canceledOnTouchOutside(true);
        builder.cancelListener(new CancelListener(this, 0));
        builder.positiveText(R.string.provider_code_ok);
        builder.onPositive(new ProviderCodeSaveCallback(this, providerCode, providerSpinner));

        final MaterialDialog dialog = builder.build();

        // The dialog is built before this listener is set because the listener enables or greys
        // out the dialog's positive button.
        providerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 makes OK unclickable and grey; any other position makes it clickable
                // and white.
                dialog.getActionButton(DialogAction.POSITIVE).setClickable(position != defaultPosition);
                dialog.getActionButton(DialogAction.POSITIVE).setTextColor(position == defaultPosition ? Color.GRAY : Color.WHITE);
                switch (position) {
                    case 3:
                        providerCode.setVisibility(View.VISIBLE);
                        providerCode.requestFocus();
                        InputMethodManager showSoftInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        showSoftInput.showSoftInput(providerCode, 0);
                        break;
                    // Positions other than 3 hide both the field and the keyboard, so only
                    // position 3 uses typed text.
                    default:
                        providerCode.setVisibility(View.GONE);
                        InputMethodManager hideSoftInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        hideSoftInput.hideSoftInputFromWindow(providerCode.getWindowToken(), 0);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dialog.show();
    }

    public final void submitCode(EditText providerCode, Spinner providerSpinner, boolean isRestored) {
        String provider = "";
        int position = providerSpinner.getSelectedItemPosition();
        // Position 3 uses the typed text, positions 1 and 2 use fixed codes, and position 0 or any
        // other position leaves the code empty.
        switch (position) {
            case 3:
                provider = providerCode.getText().toString();
                break;
            case defaultPosition + 1:
                provider = "gopttam";
                break;
            case defaultPosition + 2:
                provider = "goptt";
                break;
        }

        // Empty codes are rejected only when isRestored is false; a restored submission with an
        // empty code still starts PTTActivity with an empty extra.
        if (provider.isEmpty() && !isRestored) {
            FileLogger.warn("ProviderCode", "Provider code is empty");
            showCodeDialog();
            return;
        }

        FileLogger.debug("ProviderCode", "Set provider code: " + provider);
        Intent intent = new Intent(activity, PTTActivity.class);
        // With CLEAR_TOP, any activities above an existing PTTActivity in the task are closed;
        // this activity then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.dornefen.ptt.provider.code.extra.CODE", provider);
        startActivity(intent);
        finish();
    }
}
