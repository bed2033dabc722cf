/*
 * Lets the user choose the hardware keys and press modes for push-to-talk and the wired headset
 * button, stored in PttPreferences. Two KeyCaptureButton instances turn a tap on a Set button into
 * a capture mode, in which key events routed through handleKeyDown, handleKeyUp and
 * handleKeyLongPress pick the next selectable key on release. onResume loads the saved values into
 * the fields and radio groups. onPause writes them back, commits, then has pttService reload its
 * timers, headset receiver and media session.
 */
package app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dornefen.ptt.DornefenPushToTalk;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import app.click.ClickAction;
import app.click.PttPreferences;
import app.click.ViewClickDispatcher;

public class SettingsDevicesFragment extends Hilt_SettingsDevicesFragment {
    
    public static final int NO_KEY_CODE = 0;
    public PttPreferences settings;

    /**
     * Key codes held from capture or onResume until onPause stores them under PTTButton and
     * WHFButton.
     */
    public int pttButton;
    public int whfButton;
    
    public TextView pttButtonText, whfButtonText;
    public RadioGroup pttModeGroup, whfModeGroup;

    public KeyCaptureButton pttCapture, whfCapture;
    
    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.Settings_Devices);
    }
    
    @Override
    public void onPttReady() {
        FileLogger.debug("SettingsDevicesFragment", this + ".onReady ()");
        super.onPttReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.settings_devices;
        View ret = inflater.inflate(layoutId, container, false);
        FileLogger.debug("SettingsDevicesFragment", this + ".onCreateView()");
        if (ret == null) {
            return null;
        }
        
        whfModeGroup = (RadioGroup)ret.findViewById(R.id.WhfKeyMode);
        pttModeGroup = (RadioGroup)ret.findViewById(R.id.PTTKeyMode);
        
        TextView infoText = (TextView)ret.findViewById(R.id.infoText);
        pttButtonText = (TextView)ret.findViewById(R.id.PTTButtonText);
        whfButtonText = (TextView)ret.findViewById(R.id.PTTButtonHandsText);
        
        Button whfSetButton = (Button)ret.findViewById(R.id.WHFButtonSet);
        Button whfClearButton = (Button)ret.findViewById(R.id.WHFButtonClear);
        Button pttSetButton = (Button)ret.findViewById(R.id.PTTButtonSetButton);
        Button pttClearButton = (Button)ret.findViewById(R.id.PTTButtonClearButton);
        
        pttCapture = new KeyCaptureButton(pttSetButton, infoText) {

            @Override
            public void onKeyCaptured(int keyCode) {
                setPttButton(keyCode);
            }

        };
        pttClearButton.setOnClickListener(new ViewClickDispatcher(this, 4));

        
        whfCapture = new KeyCaptureButton(whfSetButton, infoText) {

            @Override
            public void onKeyCaptured(int keyCode) {
                setWhfButton(keyCode);
            }

        };
        
        whfClearButton.setOnClickListener(new ClickAction(this, 4));
        RadioGroup pttGroup = pttModeGroup;
        // The PTT mode radio is set here and again in onResume from the same preference.
        if (settings.isPttSinglePress()) {
            pttGroup.check(R.id.PTTStickyMode);
        } else {
            pttGroup.check(R.id.PTTHoldMode);
        }
        // A missing WHF_KeyMode defaults to 1, which selects WhfStickyMode.
        selectWhfMode(whfModeGroup, settings.preferences.getInt("WHF_KeyMode", 1));

        return ret;
    }
    
    public final void setPttButton(int keyCode) {
        pttButton = keyCode;
        pttButtonText.setText(getString(R.string.SettingsDevices_PTTButtonIs, keyCode));
    }
    
    public final void setWhfButton(int keyCode) {
        whfButton = keyCode;
        whfButtonText.setText(getString(R.string.SettingsDevices_WiredHeadsetButtonIs, keyCode));
    }
    
    /**
     * Maps 0 to hold, 1 to sticky and 2 to RSM; any other stored value throws AssertionError, so
     * creating or resuming the view fails for it.
     */
    public final void selectWhfMode(RadioGroup g, int mode) {
        if (mode == 0) {
            g.check(R.id.WhfHoldMode);
        } else if (mode == 1) {
            g.check(R.id.WhfStickyMode);
        } else if (mode == 2) {
            g.check(R.id.WhfRSMMode);
        } else {
            throw new AssertionError("Invalid RadioGroup");
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        FileLogger.debug("SettingsDevicesFragment", this + ".onPause()");

        // Both switches below throw AssertionError if their group has no checked button, so every
        // group must hold a selection when the fragment pauses.
        settings.editor.putInt("PTTButton", pttButton);
        
        boolean isSinglePress;
        switch (pttModeGroup.getCheckedRadioButtonId()) {
            case R.id.PTTHoldMode:
                isSinglePress = false;
                break;
            case R.id.PTTStickyMode:
                isSinglePress = true;
                break;
            default:
                throw new AssertionError("Invalid RadioGroup");
        }
        settings.editor.putBoolean("PTT_SINGLE_PRESS", isSinglePress);

        settings.editor.putInt("WHFButton", whfButton);
        
        int mode;
        switch (whfModeGroup.getCheckedRadioButtonId()) {
            case R.id.WhfHoldMode:
                mode = 0;
                break;
            case R.id.WhfStickyMode:
                mode = 1;
                break;
            case R.id.WhfRSMMode:
                mode = 2;
                break;
            default:
                throw new AssertionError("Invalid RadioGroup");
        }
        settings.editor.putInt("WHF_KeyMode", mode);

        // Values are committed only by commitPreferences(). The service reloads below come after it so they
        // read the new values.
        settings.commitPreferences();
        
        // let the service pick up the new settings
        pttService.timers.reload();
        // The headset receiver is unregistered and registered again, and the media session
        // released and reconfigured, so they pick up the committed key settings.
        pttService.keepAlive.unregisterHeadsetReceiver();
        pttService.keepAlive.registerHeadsetReceiver();
        pttService.keepAlive.releaseMediaSession();
        pttService.keepAlive.configureMediaSession(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        FileLogger.debug("SettingsDevicesFragment", this + ".onResume ()");

        setPttButton(settings.getPttButtonKeyCode());
        
        RadioGroup pttGroup = pttModeGroup;
        if (settings.isPttSinglePress()) {
            pttGroup.check(R.id.PTTStickyMode);
        } else {
            pttGroup.check(R.id.PTTHoldMode);
        }

        // With no saved WHFButton, KEYCODE_HEADSETHOOK is shown and later stored.
        setWhfButton(settings.preferences.getInt("WHFButton", KeyEvent.KEYCODE_HEADSETHOOK));
        selectWhfMode(whfModeGroup, settings.preferences.getInt("WHF_KeyMode", 1));
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        
        FileLogger.debug("SettingsDevicesFragment", "Got key: " + keyCode + " repetead: " + event.getRepeatCount());
        
        // Back always pops the fragment back stack and is consumed here, before either capture
        // button sees it.
        if (KeyEvent.KEYCODE_BACK == keyCode ) {
            FragmentActivity act = getActivity();
            if(act != null) {
                act.getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        
        // The PTT capture is asked first; while it is capturing it consumes every key, so the
        // headset capture only sees keys when PTT capture is off.
        if(pttCapture.onKeyDown(keyCode, event)) {
            return true;
        }
        
        if(whfCapture.onKeyDown(keyCode, event)) {
            return true;
        }
        
        super.handleKeyDown(keyCode, event);
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        if(pttCapture.onKeyUp(keyCode, event)) {
            return true;
        }
        
        if(whfCapture.onKeyUp(keyCode, event)) {
            return true;
        }
        
        super.handleKeyUp(keyCode, event);
        return false;
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        if(pttCapture.onKeyLongPress(keyCode, event)) {
            return true;
        }
        
        if(whfCapture.onKeyLongPress(keyCode, event)) {
            return true;
        }
        
        FileLogger.debug("PTTFragment", "onKeyLongPress::onKeyLongPress");
        return false;
    }

    /**
     * Turns a button into a one-shot key picker. A click toggles capturing and swaps in prompt
     * texts. While capturing, a first key-down of a selectable key starts tracking and asks the
     * user to hold, a long press asks to release, and key-up ends capture, restores the texts and
     * calls onKeyCaptured. While capturing every handler returns true, so other keys are swallowed
     * too.
     */
    public static abstract class KeyCaptureButton implements KeyEvent.Callback, View.OnClickListener {
        
        public Button button;
        public TextView label;
        public boolean capturing;
        public CharSequence originalButtonText;
        public CharSequence originalLabelText;
        
        public KeyCaptureButton(Button keyButton, TextView label) {
            this.button = keyButton;
            this.label = label;
            
            this.button.setOnClickListener(this);
            // The original texts are kept so both cancelling by a second click and a finished
            // capture can restore them.
            this.originalButtonText = this.button.getText();
            this.originalLabelText = this.label.getText();
        }
        
        @Override
        public void onClick(View v) {
            capturing = !capturing;
            if (capturing) {
                button.setText(R.string.SettingsDevices_Cancel);
                label.setText(R.string.SettingsDevices_PressAndHoldPTTButton);
            } else {
                button.setText(originalButtonText);
                label.setText(originalLabelText);
            }
        }
        
        public abstract void onKeyCaptured(int keyCode);

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            FileLogger.debug("SettingsDevicesFragment", "onKeyDown");
            if (capturing) {
                // Only the first down event counts; startTracking is what lets the framework
                // report a later long press to onKeyLongPress.
                if (event.getRepeatCount() == 0) {
                    if (isSelectableKey(keyCode)) {
                        event.startTracking();
                        label.setText(R.string.SettingsDevices_HoldButton);
                        return true;
                    }
                }
            }
            return capturing;
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            if (capturing) {

                if (isSelectableKey(keyCode)) {
                    
                    // Show release button
                    label.setText(R.string.SettingsDevices_Release);
                    
                    return true;
                }
            }
            return capturing;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            // Multiple-key events are never consumed, even while capturing.
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (capturing) {
                // A key is taken on release whether or not a long press happened, so a short press
                // of a selectable key is captured as well.
                if (isSelectableKey(keyCode)) {
                    capturing = false;
                    button.setText(originalButtonText);
                    label.setText(originalLabelText);

                    onKeyCaptured(keyCode);
                    
                    return true;
                }
            }
            return capturing;
        }
        
        /**
         * Every key except back and menu can be captured.
         */
        public static boolean isSelectableKey(int keyCode) {
            return KeyEvent.KEYCODE_BACK != keyCode && KeyEvent.KEYCODE_MENU != keyCode;
        }
    }
}
