/*
 * One click listener serves four kinds of target, chosen by the kind code given with the target
 * object. The target is cast to the type that code expects, so the pair must match. Kind 0 opens
 * the about screen from the login fragment, and kind 1 opens a contact screen for the message's
 * sender. Kind 2 copies a Bluetooth switch state to the engine, and any other code forwards the
 * click to a SwitchSetting's icon listener.
 */
package app.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import app.bluetooth.BtRepository;
import app.callbacks.DispatchRunnable;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpUser;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

public final class SettingClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public SettingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                final LoginFragment f = (LoginFragment) target;
                // pendingLogin stops repeat clicks from adding the about fragment again; the
                // DispatchRunnable posted a second later gets the fragment and code 3.
                if (!f.pendingLogin) {
                    f.pendingLogin = true;
                    Fragment _f = new AboutFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("IS_ABOUT_LOGIN_SCREEN", true);
                    _f.setArguments(args);
                    PTTActivity activity = (PTTActivity) f.getActivity();
                    if (activity != null) activity.addFragment(_f);
                    new Handler().postDelayed(new DispatchRunnable(f, 3),
                                              1000L);
                }
                return;
            }
            case 1: {
                final MessagesViewerFragment f = (MessagesViewerFragment) target;
                final String uri = f.remoteUri;
                final String name = f.sender;
                final ContactFragment _f = ContactFragment.newInstance(new PttpUser(uri, name));
                PTTActivity activity = (PTTActivity) f.getActivity();
                if (activity != null) {
                    activity.addFragment(_f);
                }
                return;
            }
            case 2: {
                final BluetoothSettingsFragment f = (BluetoothSettingsFragment) target;
                // Nothing happens until the fragment has a pttService; the switch state reaches
                // setClassicAutoConnect only on API 18 or later and with a non-null engine.
                if (f.pttService == null) {
                    return;
                }
                SwitchSetting switch_buttonBluetoothButton =
                        (SwitchSetting) f.findCachedView(R.id.buttonBluetoothButton);
                boolean i = switch_buttonBluetoothButton.getChecked();
                BtRepository e = PTTService.engine;
                if (Build.VERSION.SDK_INT >= 18 && e != null) {
                    e.setClassicAutoConnect(i);
                }
                return;
            }
            default: {
                final SwitchSetting s = (SwitchSetting) target;
                // The icon listener runs only when the inner checkbox is enabled and a listener is
                // set, and it receives the SwitchSetting itself as the clicked view.
                if (((Switch) s.findCachedView(R.id.checkbox)).isEnabled() &&
                    s.onIconClickListener != null) {
                    View.OnClickListener l = s.getOnIconClickListener();
                    l.onClick(s);
                }
            }
        }
    }
}
