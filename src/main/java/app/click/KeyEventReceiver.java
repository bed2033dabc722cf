/*
 * Listens for the com.lolaage.keyEvent broadcast, logs each one and turns its key code extra into
 * EventBus events for the channel knob, push-to-talk and SOS handlers. Channel and SOS events fire
 * only on ACTION_DOWN. Push-to-talk posts a wrapper event on press and a reference event on any
 * other action. The preferences field must be set before a push-to-talk broadcast arrives, because
 * that case reads it.
 */
package app.click;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import com.dornefen.ptt.PttButtonController;
import com.dornefen.ptt.PttChannelKnobReceiverDown;
import com.dornefen.ptt.PttChannelKnobReceiverUp;
import com.dornefen.ptt.PttSosButtonReceiver;
import app.attachment.FileLogger;

import java.util.Arrays;

public final class KeyEventReceiver extends ReceiverBase {

    public PttPreferences preferences;

    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lolaage.keyEvent");
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context,intent);
        if (context == null || intent == null)
            return;
        // Arrays.copyOf to length three keeps the same three values, so the log line carries the
        // model, the action and the intent text.
        String format = String.format("onReceive model: %s  action: %s intent: %s", Arrays.copyOf(new Object[]{Build.MODEL, intent.getAction(), intent.toString()}, 3));
        FileLogger.info("PttF2Receiver", format);
        if ("com.lolaage.keyEvent".equals(intent.getAction())) {
            // A missing key code reads as 0, which matches no case, so nothing is posted.
            switch (intent.getIntExtra("com.lolaage.keyEvent.keyCode", 0)) {
                // KeyEvent.ACTION_DOWN is 0, so a broadcast without the action extra also counts
                // as a press in every case below.
                case 317:
                    // key_code_channel down
                    if (intent.getIntExtra("com.lolaage.keyEvent.KeyEventAction", 0) == KeyEvent.ACTION_DOWN)
                        EventBus.getDefault().post(new PttChannelKnobReceiverDown.ChannelDownEvent());
                    break;
                case 316:
                    // key_code_channel up
                    if (intent.getIntExtra("com.lolaage.keyEvent.KeyEventAction", 0) == KeyEvent.ACTION_DOWN)
                        EventBus.getDefault().post(new PttChannelKnobReceiverUp.ChannelUpEvent());
                    break;
                case 313: {
                    // key_code_ptt
                    PttButtonController ptt = AudioRoute.getController();
                    // Single-press mode is copied from preferences on every push-to-talk
                    // broadcast, before either event is posted, so the controller always carries
                    // the current setting.
                    ptt.singlePressMode = this.preferences.isPttSinglePress();
                    if (intent.getIntExtra("com.lolaage.keyEvent.KeyEventAction", 0) == KeyEvent.ACTION_DOWN)
                        EventBus.getDefault().post(new PttButtonController.ControllerWrapper(ptt));
                    else
                        EventBus.getDefault().post(new PttButtonController.ControllerRef(ptt));
                    break;
                }
                case 292:
                    // key_code_sos
                    if (intent.getIntExtra("com.lolaage.keyEvent.KeyEventAction", 0) == KeyEvent.ACTION_DOWN)
                        EventBus.getDefault().post(new PttSosButtonReceiver.SosEvent());
                    break;
            }
        }
    }
}
