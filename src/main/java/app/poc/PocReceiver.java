/*
 * Turns four broadcast actions into bridge messages: app start becomes 4, master mode change 2,
 * intercom status change 3 and status sync 5. Each string extra is passed as the message object,
 * and a missing extra arrives as null, which the handler's parse step drops. The actual state
 * changes happen later on the bridge thread, not in onReceive.
 */
package app.poc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PocReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "inrico.action.DMR_APP_START":
                    PocBridge.getInstance().sendMessage(4, "");
                    break;
                case "inrico.action.CHANGE_MASTER_POC_DMR": {
                    String stringExtra = intent.getStringExtra("key_change_master_mode");
                    PocBridge.getInstance().sendMessage(2, stringExtra);
                    break;
                }
                case "inrico.action.SYNC_STATUS": {
                    String stringExtra2 = intent.getStringExtra("key_change_intercom_status");
                    PocBridge.getInstance().sendMessage(5, stringExtra2);
                    break;
                }
                case "inrico.action.DMR_POC_CHANGE_INTERCOM_STATUS": {
                    String stringExtra3 = intent.getStringExtra("key_change_intercom_status");
                    PocBridge.getInstance().sendMessage(3, stringExtra3);
                    break;
                }
                // Other actions are ignored; the filter registered in init admits only the four
                // above.
                default:
                    break;
            }
        }
    }
}
