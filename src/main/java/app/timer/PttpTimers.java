package app.timer;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpLib;

import app.attachment.FileLogger;
import app.click.PttPreferences;

/**
 * Turns the configured PTT key and wired-headset key into floor requests and releases of the PTT
 * service: hold to talk, or press once to start and once to stop (PTT_SINGLE_PRESS, WHF_KeyMode 1).
 */
public class PttpTimers {
    public int pttKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    public boolean pttSinglePress;
    public int whfKeyCode = KeyEvent.KEYCODE_HEADSETHOOK;
    public boolean whfSinglePress = true;

    public void start() {
        reload();
    }

    /** Reads the keys and their modes again (after the device settings changed). */
    public void reload() {
        PTTService service = PTTService.instance;
        if (service == null) return;
        PttPreferences prefs = PttpLib.Companion.getInstance(service.getApplicationContext()).getPreferences();
        SharedPreferences sp = prefs.preferences;
        pttKeyCode = prefs.getPttButtonKeyCode();
        pttSinglePress = prefs.isPttSinglePress();
        whfKeyCode = sp.getInt("WHFButton", KeyEvent.KEYCODE_HEADSETHOOK);
        whfSinglePress = sp.getInt("WHF_KeyMode", 1) == 1;
        FileLogger.debug("PttpTimers", "keys: ptt=" + pttKeyCode + (pttSinglePress ? " once" : " hold") + ", headset=" + whfKeyCode + (whfSinglePress ? " once" : " hold"));
    }

    /** True when the event belongs to the PTT or headset key (and was acted on). */
    public boolean consumeKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        boolean single;
        if (code != KeyEvent.KEYCODE_UNKNOWN && code == pttKeyCode) {
            single = pttSinglePress;
        } else if (code == whfKeyCode) {
            single = whfSinglePress;
        } else {
            return false;
        }
        PTTService service = PTTService.instance;
        if (service == null) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (single && service.floorHeld) service.releaseFloor();
            else service.requestFloor();
        } else if (event.getAction() == KeyEvent.ACTION_UP && !single) {
            service.releaseFloor();
        }
        return true;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return consumeKeyEvent(event);
    }

    public void onMediaButtonEvent(KeyEvent event) {
        consumeKeyEvent(event);
    }
}
