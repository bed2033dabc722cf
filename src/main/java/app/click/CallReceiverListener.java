package app.click;

import com.dornefen.ptt.CallReceiver;

/**
 * Single-method callback taking a CallReceiver; SingletonC declares it.
 */
public interface CallReceiverListener
{
	void onCallReceiver(CallReceiver call);
}
