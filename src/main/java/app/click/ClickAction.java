/*
 * Dispatches one click to one of five fixed actions chosen by the integer kind given at
 * construction, casting the stored target to the type that action needs. Kinds 0 to 3 each have
 * their own case, and every other value falls to the devices-settings action. A kind that does not
 * match the target's type therefore fails with a ClassCastException at click time, not at
 * construction.
 */
package app.click;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.ui.AboutFragment;
import app.ui.AudioSettingsFragment;
import app.ui.ReportIssueFragment;
import app.ui.SettingsDevicesFragment;

import com.dornefen.ptt.ConfirmMediaMessageSendActivity;
import com.dornefen.ptt.PTTActivity;

import kotlin.jvm.internal.Intrinsics;

/** Common wrapper to handle onClick() events. */
public final class ClickAction implements View.OnClickListener {

    /**
     * Selects the switch case in onClick and must agree with the runtime type of target.
     */
    public final int kind;
    public final Object target;

    public ClickAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
            case 0: {
                Activity t = (ConfirmMediaMessageSendActivity) target;
                // Reports cancellation to the activity's caller before the screen closes.
                t.setResult(Activity.RESULT_CANCELED);
                t.finish();
                break;
            }
            case 1: {
                AboutFragment t = (AboutFragment) target;
                ReportIssueFragment fragment = new ReportIssueFragment();
                PTTActivity activity = (PTTActivity) t.getActivity();
                // A detached fragment has no activity, so the click then does nothing.
                if (activity != null) {
                    activity.addFragment(fragment);
                }
                break;
            }
            case 2: {
                AppCompatCheckBox t = (AppCompatCheckBox) target;
                t.toggle();
                break;
            }
            case 3: {
                AudioSettingsFragment t = (AudioSettingsFragment) target;
                Intrinsics.checkNotNullParameter(t, "this$0");
                t.getAudioControl().setAudioState(FloorState.FloorEvent.GRANTED);
                break;
            }
            default: {
                SettingsDevicesFragment t = (SettingsDevicesFragment) target;
                t.setWhfButton(0);
                break;
            }
        }
    }
}
