/*
 * Handles OK on the location explanation dialog: it clears the manager's dialog-showing flag, then
 * requests every location permission the manager lists.
 */
package click;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.attachment.PermissionsManager;

/** OK on the location explanation: asks for the location permissions (request 6938, the location step). */
public final class LocationCallback implements MaterialDialog.SingleButtonCallback {
    public final PermissionsManager helper;
    public final int kind;

    public LocationCallback(PermissionsManager helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        helper.setDialogShowing(false);
        // The list becomes an array because requestPermissions takes a String array; the result
        // returns to the activity under this request code.
        ActivityCompat.requestPermissions(helper.getActivity(), helper.getLocationPermissions().toArray(new String[0]), 6938);
    }
}
