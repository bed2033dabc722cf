/*
 * Handles a view click in one of two ways chosen by n. With 0 it counts clicks on the About screen
 * logo; once the count reaches seven it resets the count and opens a dialog asking for a numeric
 * code, which a DialogActionListener in mode 0 then checks. With any other value it releases the
 * floor through the audio settings fragment's audio control.
 */
package app.ui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import app.attachment.FileLogger;
import app.click.FloorState;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PTTActivity;
import com.tigoptt.ptt.R;

public final class ClickHandler implements View.OnClickListener {

    public final Object fragment;
    /**
     * Selects the action. The stored fragment must be an AboutFragment when n is 0 and an
     * AudioSettingsFragment otherwise, or the cast in onClick throws ClassCastException.
     */
    public final int n;

    @Override
    public final void onClick(View view) {
        switch (n) {
            case 0: {
                AboutFragment fragment = (AboutFragment) this.fragment;
                fragment.zeroCount += 1;
                FileLogger.debug("AboutFragment",
                        "Logo clicked counter: " + fragment.zeroCount);
                // the seventh click on the logo asks for the advanced settings code
                if (fragment.zeroCount >= 7) {
                    fragment.zeroCount = 0;
                    PTTActivity act = fragment.getPttActivity();
                    final EditText edit_text = new EditText(act);
                    edit_text.setHint(R.string.Account_OptionAdvancePassword);
                    // Phone input type brings up a numeric keypad, which suits the
                    // Integer.parseInt call in the dialog's positive-button listener.
                    edit_text.setInputType(InputType.TYPE_CLASS_PHONE);
                    if (act != null) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
                        builder.title(R.string.Account_ShowOptionAdvanced);
                        builder.customView(edit_text, true);
                        builder.positiveText(R.string.Account_ButtonDialogOk);
                        builder.onPositive(new DialogActionListener(fragment, edit_text, 0));
                        builder.negativeText(R.string.Account_ButtonDialogCancel).show();
                    }
                }
                break;
            }
            default: {
                AudioSettingsFragment fragment = (AudioSettingsFragment) this.fragment;
                fragment.getAudioControl().setAudioState(FloorState.FloorEvent.RELEASE);
                break;
            }
        }
    }

    public ClickHandler(PTTFragment fragment, int n) {
        this.n = n;
        this.fragment = fragment;
    }
}
