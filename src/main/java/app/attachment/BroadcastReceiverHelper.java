/*
 * Wraps one BroadcastReceiver so a fragment can attach it to its activity's local broadcasts,
 * while subclasses only handle intents in onReceive2. Subclasses fill filter before register,
 * since register hands over that filter object at that moment. register and unregister track the
 * registered flag so repeat calls do nothing, and owner labels the registration in log messages.
 */
package app.attachment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;

import app.ui.PTTFragment;

public abstract class BroadcastReceiverHelper
{
    public final BroadcastReceiver receiver;
    public boolean registered;
    public boolean enabled;
    public String owner;
    public IntentFilter filter;

    public BroadcastReceiverHelper()
    {
        this.registered = false;
        this.enabled = false;
        this.owner = "";
        this.filter = new IntentFilter();
        this.receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent)
            {
                // Intents are passed on only while enabled or registered; otherwise they are
                // logged with the owner label and dropped.
                if (enabled || registered)
                    onReceive2(paramIntent);
                else
                    FileLogger.warn("BroadcastReceiverHelper", "Filtered broadcast. Owner " + owner + " Action: " + paramIntent.getAction());
            }
        };
        FileLogger.debug("BroadcastReceiverHelper", this + "BroadcastReceiverHelper(" + this.receiver + ", " + this.filter + ")");
    }

    abstract public void onReceive2(Intent paramIntent);

    public void register(PTTFragment paramContentFragment, String to)
    {
        if (registered)
            return;
        BroadcastReceiver broadcastReceiver = this.receiver;
        IntentFilter intentFilter = this.filter;
        // The fragment's activity must be a PTTActivity or the cast throws; a detached fragment
        // gives null and no receiver is added.
        PTTBaseActivity activity = (PTTActivity)paramContentFragment.getActivity();
        if (activity != null)
            activity.registerLocalReceiver(broadcastReceiver, intentFilter);
        registered = true;
        this.owner = to;
    }

    public void unregister(PTTFragment paramContentFragment)
    {
        if (registered)
        {
            BroadcastReceiver broadcastReceiver = this.receiver;
            PTTBaseActivity activity = (PTTActivity)paramContentFragment.getActivity();
            if (activity != null) {
                activity.unregisterLocalReceiver(broadcastReceiver);
            }
            // owner keeps its last label after unregistering.
            registered = false;
        }
    }
}
