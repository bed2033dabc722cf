/*
 * One callback object that serves three listener roles, with kind choosing both the action and the
 * class the untyped owner is cast to. On search view close it refreshes a messages or call detail
 * list, as a dialog button it exits or asks again for a permission, and on task success it starts
 * location updates for a LocationTracker. Owner and kind must be paired correctly at construction,
 * because each path casts owner without checking.
 */
package app.click;

import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.attachment.FileLogger;
import app.attachment.PermissionsManager;
import app.ui.CallDetailFragment;
import app.ui.MessagesFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.LocationTracker;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpLib;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnSuccessListener;

import org.greenrobot.eventbus.EventBus;

public final class MultiCallback implements OnSuccessListener<Object>, MaterialDialog.SingleButtonCallback, SearchView.OnCloseListener {
    /**
     * Chooses the branch in onClose and onClick and is ignored by onSuccess; kind 2 means a
     * CallDetailFragment on close, and kind 1 a PTTActivity on click.
     */
    public final int kind;

    public final Object owner;

    @Override
    public boolean onClose() {
        // Kind 2 breaks out to the CallDetailFragment refresh below, and every other kind
        // refreshes a MessagesFragment; both return false, so the search view's default close
        // behaviour still runs.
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
        // dialogShowing and asks again for the background location permission (request 6939).
        switch (this.kind) {
            default:
                PermissionsManager permissionsManager = (PermissionsManager) this.owner;
                permissionsManager.setDialogShowing(false);
                ActivityCompat.requestPermissions(permissionsManager.getActivity(), permissionsManager.getBackgroundPermissions(), 6939);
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
    public void onSuccess(Object o) {
        // The task result is not used; owner must be a LocationTracker whatever kind was given.
        LocationTracker locationTracker = (LocationTracker) this.owner;
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so either fine or coarse location
        // access is enough.
        if (ContextCompat.checkSelfPermission(locationTracker.context, "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(locationTracker.context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            FusedLocationProviderClient locationClient = locationTracker.locationClient;
            // With no client no updates are requested, yet the event below is still posted.
            if (locationClient != null) {
                LocationRequest locationRequest = locationTracker.locationRequest;
                LocationCallback callback = locationTracker.callback;
                // Updates are delivered on the looper of the thread running this callback.
                Looper looper = Looper.myLooper();
                locationClient.requestLocationUpdates(locationRequest, callback, looper);
            }
            // Posts a FlagHolder carrying true on the default EventBus; nothing is posted when
            // neither permission is held.
            EventBus.getDefault().post(new LocationTracker.FlagHolder(true));
        }
        return;
    }

    public MultiCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
