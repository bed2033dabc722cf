/*
 * Moves native settings-change callbacks onto the thread that built the forwarder and passes them
 * to a SettingsCallback. Each change travels as one message, with the key in arg1 and the old and
 * new values in a two-element array.
 */
package app.click;

import android.os.Handler;
import android.os.Message;

import com.dornefen.ptt.PttpSettingsListener;
import com.dornefen.ptt.PttpVariant;

import java.io.Closeable;

public class SettingsForwarder extends PttpSettingsListener implements Closeable {

    public final SettingsCallback callback;
    public final Handler handler;

    public SettingsForwarder(SettingsCallback callback) {
        this.callback = callback;
        handler = new SettingsDispatchHandler();
    }

    @Override
    public void call(int key, PttpVariant oldValue, PttpVariant newValue) {
        Message m = handler.obtainMessage(0);
        m.arg1 = key;
        m.obj = new PttpVariant[] { oldValue, newValue };
        handler.sendMessage(m);
    }

    @Override
    public void close() {
        // Only discards queued changes: with no closed flag, a message already being handled still
        // reaches the callback.
        handler.removeMessages(0);
    }

    public class SettingsDispatchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int key = msg.arg1;
            PttpVariant[] values = (PttpVariant[]) msg.obj;
            callback.onSettingChanged(key, values[0], values[1]);
        }
    }

    public interface SettingsCallback {

        void onSettingChanged(int key, PttpVariant oldValue, PttpVariant newValue);
    }
}
