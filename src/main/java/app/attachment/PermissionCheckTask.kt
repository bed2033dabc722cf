/*
 * When invoked, starts the permission flow: on Android 6 and later it runs the install check and
 * requests the manager's required permissions under the critical request code; on older versions
 * it reports success straight to the manager's callback.
 */
package app.attachment

import android.os.Build

import androidx.core.app.ActivityCompat

class PermissionCheckTask(private val permissionsManager: PermissionsManager) : () -> Unit {
    override fun invoke() {
        FileLogger.info("PermissionsHelper", "verify privacy policy")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsManager.checkInstallPermission()
            ActivityCompat.requestPermissions(
                permissionsManager.activity,
                permissionsManager.requiredPermissions.toTypedArray(),
                PermissionsManager.CRITICAL_PERMISSIONS_REQUEST_CODE
            )
        } else {
            permissionsManager.callback?.onGranted()
        }
    }
}
