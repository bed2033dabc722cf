package app.ui;

import android.view.View;

import com.dornefen.ptt.PttpCall;
import com.dornefen.ptt.PttpModuleJNI;

public final class CallEndClickListener implements View.OnClickListener {
    public final ContactListAdapter owner;
    public final PttpCall call;

    public CallEndClickListener(ContactListAdapter contactListAdapter, PttpCall pttpCall) {
        this.owner = contactListAdapter;
        this.call = pttpCall;
    }

    @Override
    public final void onClick(View view) {
        PttpCall pttpCall = this.call;
        // Ending a call is skipped while the floor is held and for rows without a call. The native end
        // takes the call's handle pointer.
        if (!this.owner.service.floorHeld && pttpCall != null) {
            PttpModuleJNI.PttpCall_end(pttpCall.nativePtr, pttpCall);
        }
    }
}
