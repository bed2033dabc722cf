/*
 * Logs its lifecycle and turns results from other activities into navigation. With RESULT_OK,
 * request 0 opens settings, 5 shows the exit dialog and 13 the logout dialog.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import app.attachment.FileLogger;
import app.click.PttPreferences;
import com.dornefen.ptt.PTTActivity;

public class SubMainFragment extends Hilt_SubMainFragment {
    public PttPreferences settingsHolder;

    @Override
    public void onPttReady() {
        super.onPttReady();
        FileLogger.debug("SubMainFragment", "SubMainFragment.onReady()");
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        FileLogger.debug("SubMainFragment", "onActivityResult (requestCode=" + i + " resultCode=" + i2 + ")");
        PTTActivity pttActivity = getPttActivity();
        // -1 is Activity.RESULT_OK. Any other result code is ignored and never reaches the
        // superclass.
        if (i2 == -1) {
            if (i == 0) {
                SettingsFragment settingsFragment = new SettingsFragment();
                PTTActivity pttActivity2 = (PTTActivity) getActivity();
                // The settings screen is added only when getActivity returns a PTTActivity;
                // otherwise nothing happens.
                if (pttActivity2 != null) {
                    pttActivity2.addFragment(settingsFragment);
                    return;
                }
                return;
            } else if (i == 5) {
                if (pttActivity != null) {
                    pttActivity.showExitDialog();
                    return;
                }
                return;
            } else if (i != 13) {
                super.onActivityResult(i, i2, intent);
                return;
            } else if (pttActivity != null) {
                pttActivity.showLogoutDialog();
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FileLogger.debug("SubMainFragment", "SubMainFragment.onCreate()");
    }
}
