package app.click;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;

import app.attachment.FileLogger;
import app.attachment.PermissionsManager;
import app.ui.CallDetailFragment;
import app.ui.MessagesFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.LocationTracker;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpLib;
import com.google.android.gms.location.LocationRequest;

/**
 * kind decides how owner is cast in each callback. A mismatched owner throws ClassCastException.
 */
public final class MultiCallback implements q5.f_2, MaterialDialog.SingleButtonCallback, SearchView.OnCloseListener {
    public final int kind;

    public final Object owner;

    @Override
    public boolean onClose() {
        // kind 2 refreshes a CallDetailFragment and any other kind a MessagesFragment. Returning
        // false lets the SearchView run its default close handling.
        switch (this.kind) {
            default:
                ((MessagesFragment) this.owner).updateList(0);
                return false;
            case 2:
                break;
        }
        ((CallDetailFragment) this.owner).updateList(0);
        return false;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // kind 1 stops PttpLib from running and then finishes the activity. Any other kind clears
        // dialogShowing and passes the activity, permissions and 6939 to y.a_2.d.
        switch (this.kind) {
            default:
                PermissionsManager permissionsManager = (PermissionsManager) this.owner;
                permissionsManager.dialogShowing = false;
                y.a_2.d(permissionsManager.activity, permissionsManager.permissions, 6939);
                return;
            case 1:
                break;
        }
        PTTActivity activity = (PTTActivity) this.owner;
        FileLogger.info("PttActivity", "User pressed exit button");
        PttpLib.Companion.getInstance(activity.getApplicationContext()).setRunning(false);
        activity.finish();
    }

    @Override
    public void d(Object o) {
        LocationTracker locationTracker = (LocationTracker) this.owner;
        if (z.a_2.a(locationTracker.context, "android.permission.ACCESS_FINE_LOCATION") == 0 || z.a_2.a(locationTracker.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            i5.a_2 locationClient = locationTracker.locationClient;
            if (locationClient != null) {
                LocationRequest locationRequest = locationTracker.locationRequest;
                i5.b_2 callback = locationTracker.callback;
                // The callback is tied to the calling thread's looper, which is null on a thread
                // without one.
                Looper looper = Looper.myLooper();
                e5.t_2 request = new e5.t_2(locationRequest, e5.t_2.o, null, false, false, false, null, false, false, null, Long.MAX_VALUE);
                String simpleName = i5.b_2.class.getSimpleName();
                s4.n_2.i(callback, "Listener must not be null");
                r4.h_2 listenerHolder = new r4.h_2<>(looper, callback, simpleName);
                i5.j_2 unregisterCall = new i5.j_2(locationClient, listenerHolder);
                i5.i_2 registerCall = new i5.i_2(locationClient, unregisterCall, callback, null, request, listenerHolder);
                r4.l_2 registration = new r4.l_2<>();
                registration.a = registerCall;
                registration.b = unregisterCall;
                registration.c = listenerHolder;
                registration.d = 2436;
                r4.h_2.a_2 listenerKey = listenerHolder.c;
                s4.n_2.i(listenerKey, "Key must not be null");
                r4.h_2 holder = registration.c;
                int methodKey = registration.d;
                r4.o0_2 registerMethod = new r4.o0_2(registration, holder, null, true, methodKey);
                r4.p0_2 unregisterMethod = new r4.p0_2(registration, listenerKey);
                r4.n0_2 cleanup = r4.n0_2.d;
                s4.n_2.i(holder.c, "Listener has already been released.");
                r4.d_2 apiManager = locationClient.h;
                q5.j_2<Void> completion = new q5.j_2<>();
                apiManager.f(completion, methodKey, locationClient);
                r4.v0_2 registrationTask = new r4.v0_2(new r4.m0_2(registerMethod, unregisterMethod, cleanup), completion);
                Handler handler = apiManager.n;
                handler.sendMessage(handler.obtainMessage(8, new r4.l0_2(registrationTask, apiManager.i.get(), locationClient)));
            }
            // Posted whenever either permission check passes, even when there is no location
            // client.
            wb.b_2.b().f(new LocationTracker.FlagHolder(true));
        }
        return;
    }

    public MultiCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
