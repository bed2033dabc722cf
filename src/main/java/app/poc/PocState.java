/*
 * Holds the bridge's mutable state: the active mode, the intercom status this side last sent and
 * the status last received, all starting idle. sendIntercomStatus updates its field and then
 * broadcasts. setMasterMode broadcasts the master choice and stores it in the preferences that
 * isMasterPoc reads. The fields have no locking of their own.
 */
package app.poc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PocState {
    public PocBridge.ActiveMode activeMode;
    public PocBridge.IntercomStatus intercomStatus;
    public PocBridge.IntercomStatus previousStatus;

    public PocState() {
        PocBridge.IntercomStatus intercomStatus = PocBridge.IntercomStatus.IDLE;
        this.previousStatus = intercomStatus;
        this.intercomStatus = intercomStatus;
        this.activeMode = PocBridge.ActiveMode.ACTIVE_IDLE;
    }

    public void sendIntercomStatus(Context context, PocBridge.IntercomStatus status) {
        // The field is updated before the broadcast, so updateActiveMode sees the new value when
        // it runs next.
        this.intercomStatus = status;
        Intent intent = new Intent();
        intent.setAction("inrico.action.POC_CHANGE_INTERCOM_STATUS");
        intent.putExtra("key_change_intercom_status", "" + status);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts "master_poc" or "master_dmr" and stores the same string. commit writes
     * synchronously before returning, so an immediate isMasterPoc call sees the new value.
     */
    public void setMasterMode(Context context, boolean isMaster) {
        String str = "master_poc";
        if (isMaster) {
            Intent intent = new Intent();
            intent.setAction("inrico.action.CHANGE_MASTER_POC_DMR");
            intent.putExtra("key_change_master_mode", "master_poc");
            context.sendBroadcast(intent);
        } else {
            Intent intent2 = new Intent();
            intent2.setAction("inrico.action.CHANGE_MASTER_POC_DMR");
            intent2.putExtra("key_change_master_mode", "master_dmr");
            context.sendBroadcast(intent2);
        }
        if (!isMaster) {
            str = "master_dmr";
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("Master_Poc_Dmr", 0).edit();
        edit.putString("master_poc_dmr", str);
        edit.commit();
    }
}
