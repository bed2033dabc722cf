/*
 * Drives a start-up permission flow as a chain of steps keyed by request codes: the required
 * runtime permissions, then foreground location, then background location on Android 11+, then the
 * overlay permission, then the battery-optimization exemption, ending in the callback's onGranted.
 * onRequestResult is the single entry point for every step. Each step asks the system, shows a
 * dialog whose button object takes over, or calls onRequestResult again with the next code. The
 * dialogShowing flag keeps a second dialog from opening over the first. Camera access is a
 * separate branch whose listener waits in the shared pendingCallback.
 */
package app.attachment

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.dornefen.ptt.DornefenPushToTalk
import com.tigoptt.ptt.R

import click.LocationCallback
import app.click.MultiCallback
import click.OverlayCallback
import app.click.PttPreferences

import app.led.UpdateController

import androidx.core.app.ActivityCompat
import app.attachment.IconFactory.getResourceDrawable

class PermissionsManager(
    val activity: Activity,
    val installChecker: UpdateController,
    val settingsStore: PttPreferences
) {
    /**
     * All of these must be granted before the flow moves on to location; the Bluetooth permissions
     * are appended on API 31 and later.
     */
    val requiredPermissions: MutableList<String>
    /**
     * The foreground location pair; on Android 10 alone it also holds background location, so one
     * request covers both.
     */
    val locationPermissions: MutableList<String>
    /**
     * Asked for in a separate step only when SDK_INT is above Q, after foreground location is
     * granted.
     */
    val backgroundPermissions: Array<String>

    var opChangedListener: AppOpsManager.OnOpChangedListener? = null
    var overlayRequestCode = 0
    var permissionsDialogShowing = false
    /**
     * Set to true before each dialog shown from requestPermissions and from the overlay, location
     * and background branches; while it is true those entry points return at once without showing
     * anything.
     */
    var dialogShowing = false
    /**
     * Receives the final outcome: onGranted when the battery step ends or is skipped, and onDenied
     * for any request code onRequestResult does not recognise.
     */
    var callback: PermissionsCallback? = null

    init {
        requiredPermissions = mutableListOf(
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
        )
        locationPermissions = mutableListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        backgroundPermissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Written as plain strings and added to requiredPermissions only when SDK_INT is 31 or
        // higher.
        val bluetoothPermission = arrayOf(
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE"
        )
        // This applies only to API 29 exactly. For example, on API 30 the list keeps its two
        // entries, and background location is asked later under
        // BACKGROUND_PERMISSION_REQUEST_CODE_11.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            locationPermissions.addAll(backgroundPermissions.toList())
        }
        if (Build.VERSION.SDK_INT >= 31) {
            requiredPermissions.addAll(bluetoothPermission.toList())
        }
    }

    /**
     * Returns true on every path. Apart from logging, it only calls isSupportedBrand, on Android
     * 8+ when installChecker reports auto-install, and that call's result is not used.
     */
    fun checkInstallPermission(): Boolean {
        FileLogger.info("PermissionsHelper", "check install permission")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && installChecker.isAutoInstall()) {
            isSupportedBrand()
        }
        FileLogger.info("PermissionsHelper", "check install permission accepted")
        return true
    }

    /**
     * Below Android 6 this returns true because runtime grants do not exist there. Otherwise it
     * stops at the first permission not granted and logs it; an empty array yields true.
     */
    fun hasPermissions(permissions: Array<String>): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    FileLogger.debug("PermissionsHelper", "hasPermissions: no permissions for $permission")
                    return false
                }
            }
        }
        return true
    }

    fun isSupportedBrand(): Boolean {
        if ("alpha" == "beta") {
            return true
        }
        if ("alpha" == "gamma") {
            return true
        }
        return false
    }

    /**
     * Does not call the system itself: it shows the warning dialog and hands permissions,
     * requestCode and rationaleCode to PermissionDeniedCallback, which acts when the button is
     * pressed. Ignored while another dialog is showing.
     */
    fun requestPermissions(permissions: Array<String>, requestCode: Int, rationaleCode: Int) {
        if (dialogShowing) {
            return
        }
        dialogShowing = true
        showDialog(
            R.string.permissions_warning,
            R.string.permissions_dialog_description,
            PermissionDeniedCallback(this, permissions, requestCode, rationaleCode)
        )
    }

    /**
     * Advances the flow by one step for the given code, and calls itself with the next code, so
     * one call can run several steps in a row. For example, on API 28 with location granted,
     * LOCATION leads to OVERLAY, which is skipped below Android 10, and then IGNORE_BATTERY runs.
     */
    fun onRequestResult(requestCode: Int) {
        FileLogger.info("PermissionsHelper", "code: $requestCode")
        when (requestCode) {
            // After an overlay refusal the flow restarts at the first step: the install check
            // runs, and the required permissions are requested again under
            // CRITICAL_PERMISSIONS_REQUEST_CODE.
            OVERLAY_PERMISSIONS_REQUEST_REJECTED -> {
                checkInstallPermission()
                ActivityCompat.requestPermissions(
                    activity,
                    requiredPermissions.toTypedArray(),
                    CRITICAL_PERMISSIONS_REQUEST_CODE
                )
            }
            OVERLAY_PERMISSIONS_REQUEST_CODE -> {
                if (dialogShowing) {
                    return
                }
                // The overlay step is skipped below Android 10. On Android 10+ it is also skipped
                // on low-RAM devices, unless the model name contains RG360. For example, on API 30
                // with a model lacking RG360 and isLowRamDevice true, the step is skipped and the
                // flow goes straight to IGNORE_BATTERY.
                var skipPermissionRequest = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                if (!skipPermissionRequest && !Build.MODEL.contains("RG360", ignoreCase = true)) {
                    val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    skipPermissionRequest =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && am.isLowRamDevice
                }
                if (!skipPermissionRequest) {
                    // If overlay permission is missing, OverlayCallback takes over from the
                    // dialog's OK button; if it is already granted, the flow moves straight to the
                    // battery step.
                    if (!Settings.canDrawOverlays(activity)) {
                        dialogShowing = true
                        FileLogger.info("PermissionsHelper", "ask overlay permissions")
                        showDialog(
                            R.string.permissions_warning,
                            R.string.permissions_overlay_dialog_description,
                            OverlayCallback(this, 1)
                        )
                    } else {
                        FileLogger.info("PermissionsHelper", "overlay permissions accepted")
                        onRequestResult(IGNORE_BATTERY)
                    }
                } else {
                    FileLogger.info("PermissionsHelper", "overlay permissions skipped")
                    onRequestResult(IGNORE_BATTERY)
                }
            }
            CRITICAL_PERMISSIONS_REQUEST_CODE -> {
                if (hasPermissions(requiredPermissions.toTypedArray())) {
                    FileLogger.info("PermissionsHelper", "critical permissions accepted")
                    // Critical permissions are granted but location is missing, so a location
                    // explainer is shown instead of asking the system directly; LocationCallback
                    // continues the flow from the OK button.
                    if (!hasPermissions(locationPermissions.toTypedArray())) {
                        if (dialogShowing) {
                            return
                        }
                        FileLogger.info("PermissionsHelper", "location permission. Show alert")
                        dialogShowing = true
                        val callback: MaterialDialog.SingleButtonCallback =
                            LocationCallback(this, 2)
                        val dialog = MaterialDialog.Builder(activity)
                            .icon(getResourceDrawable(R.drawable.gps))
                            .limitIconToDefaultSize()
                            .title(R.string.location_title)
                            .titleColor(Color.WHITE)
                            .customView(
                                LayoutInflater.from(activity).inflate(
                                    R.layout.location_content, null
                                ), true
                            )
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .positiveText(android.R.string.ok)
                            .onPositive(callback)
                            .show()
                        // The custom view may be absent, so the text is set through safe calls;
                        // the message is formatted with the app name, and the icon gets an SRC_IN
                        // colour filter.
                        var contentText: TextView? = null
                        if (dialog.customView != null) {
                            contentText = dialog.customView!!.findViewById(R.id.tv_location_text)
                        }
                        contentText?.text = activity.getString(R.string.location_content, activity.getString(R.string.app_name))
                        val dialogIcon = dialog.iconView
                        dialogIcon?.setColorFilter(-0x1, PorterDuff.Mode.SRC_IN)
                    } else {
                        // Location is already granted, but the code still issues the system
                        // request under LOCATION_PERMISSIONS_REQUEST_CODE rather than advancing to
                        // the next step here.
                        ActivityCompat.requestPermissions(activity, locationPermissions.toTypedArray(), LOCATION_PERMISSIONS_REQUEST_CODE)
                    }
                } else {
                    FileLogger.info("PermissionsHelper", "critical permissions denied")
                    // Denied, so the warning dialog is shown with CRITICAL_PERMISSIONS_REJECTED as
                    // the rationale code. If that code reaches onRequestResult, it falls to the
                    // else branch and reports onDenied.
                    requestPermissions(
                        requiredPermissions.toTypedArray(),
                        CRITICAL_PERMISSIONS_REQUEST_CODE,
                        CRITICAL_PERMISSIONS_REJECTED
                    )
                }
            }
            LOCATION_PERMISSIONS_REQUEST_CODE -> {
                if (dialogShowing) {
                    return
                }
                if (hasPermissions(locationPermissions.toTypedArray())) {
                    FileLogger.info("PermissionsHelper", "location permissions accepted")
                    // Android 11+ needs background location as its own step. On Android 10 it was
                    // already part of locationPermissions, and below that the permission does not
                    // exist, so the flow goes to the overlay step.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        if (!hasPermissions(backgroundPermissions)) {
                            // The system-provided label for the background option is inserted into
                            // the message, and MultiCallback continues the flow from the OK
                            // button.
                            val permissionLabel =
                                activity.packageManager.backgroundPermissionOptionLabel
                            val message =
                                activity.getString(
                                    R.string.background_permission_android11,
                                    permissionLabel
                                )
                            dialogShowing = true
                            showSimpleDialog(
                                activity.getString(R.string.permissions_warning),
                                message,
                                MultiCallback(this, 4)
                            )
                        } else {
                            // Background location is already granted, but it is still requested
                            // under BACKGROUND_PERMISSION_REQUEST_CODE_11.
                            ActivityCompat.requestPermissions(
                                activity,
                                backgroundPermissions,
                                BACKGROUND_PERMISSION_REQUEST_CODE_11
                            )
                        }
                    } else {
                        onRequestResult(OVERLAY_PERMISSIONS_REQUEST_CODE)
                    }
                } else {
                    FileLogger.info("PermissionsHelper", "location permissions denied")
                    requestPermissions(
                        locationPermissions.toTypedArray(),
                        LOCATION_PERMISSIONS_REQUEST_CODE,
                        LOCATION_PERMISSIONS_REJECTED
                    )
                }
            }
            BACKGROUND_PERMISSION_REQUEST_CODE_11 -> {
                if (dialogShowing) {
                    return
                }
                // Below Android 11 this code has nothing to check and moves on to the overlay
                // step. On 11+ a refusal shows the warning dialog again.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (!hasPermissions(backgroundPermissions)) {
                        FileLogger.info("PermissionsHelper", "background location permission denied")
                        requestPermissions(
                            backgroundPermissions,
                            BACKGROUND_PERMISSION_REQUEST_CODE_11,
                            BACKGROUND_PERMISSION_REJECTED_RATIONAL_11
                        )
                    } else {
                        FileLogger.info("PermissionsHelper", "background location permission accepted")
                        onRequestResult(OVERLAY_PERMISSIONS_REQUEST_CODE)
                    }
                } else {
                    onRequestResult(OVERLAY_PERMISSIONS_REQUEST_CODE)
                }
            }
            CAMERA_PERMISSIONS_REQUEST_CODE_OPTIONAL -> {
                // Re-enters the camera branch with the stored pendingCallback: if the grant now
                // exists, the callback is called; otherwise the warning dialog is shown.
                requestCameraPermission(pendingCallback, CAMERA_PERMISSIONS_REQUEST_CODE_OPTIONAL)
            }
            // This is the final step. Every path ends in callback.onGranted when a callback is
            // set, except launching the exemption screen, which uses IGNORE_BATTERY as its request
            // code.
            IGNORE_BATTERY -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val pm =
                    activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
                if (pm != null) {
                    if (!pm.isIgnoringBatteryOptimizations(activity.packageName)) {
                        val packageName = activity.packageName
                        val powerManager = activity.getSystemService(
                            PowerManager::class.java
                        )
                        // Model T320 never gets the exemption request and is treated as granted.
                        if (!powerManager!!.isIgnoringBatteryOptimizations(packageName)
                            && Build.MODEL != "T320"
                        ) {
                            var intent: Intent
                            // On ActivityNotFoundException this falls back in order: the per-app
                            // request, then the exemption list screen, then general settings. An
                            // exception from the last launch is not caught.
                            try {
                                intent = Intent()
                                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                                intent.data = Uri.parse("package:$packageName")
                                activity.startActivityForResult(intent, IGNORE_BATTERY)
                            } catch (e: ActivityNotFoundException) {
                                try {
                                    intent =
                                        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                                    activity.startActivityForResult(intent, IGNORE_BATTERY)
                                } catch (e1: ActivityNotFoundException) {
                                    intent = Intent(Settings.ACTION_SETTINGS)
                                    activity.startActivityForResult(intent, IGNORE_BATTERY)
                                }
                            }
                        } else if (callback != null) {
                            callback!!.onGranted()
                        }
                    } else {
                        // The app is already exempt. Until the "ignored" flag in these prefs is
                        // true, firstOrNull picks the first of the two system-manager components
                        // that resolves, and a dialog offers to open it. If neither resolves, no
                        // dialog is shown; SettingsRedirectCallback receives the prefs, the key
                        // and the target intent.
                        val prefsName = "IgnoreBatteryOptimizations"
                        val huaweiAlert =
                            activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        if (!huaweiAlert.getBoolean("ignored", false)) {
                            val intents = arrayOf(
                                Intent().setComponent(
                                    ComponentName(
                                        "com.huawei.systemmanager",
                                        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
                                    )
                                ),
                                Intent().setComponent(
                                    ComponentName(
                                        "com.huawei.systemmanager",
                                        "com.huawei.systemmanager.optimize.process.ProtectActivity"
                                    )
                                )
                            )
                            val settingsIntent =
                                intents.firstOrNull { intent: Intent ->
                                    activity.packageManager.resolveActivity(
                                        intent,
                                        PackageManager.MATCH_DEFAULT_ONLY
                                    ) != null
                                }
                            if (settingsIntent != null) {
                                val text =
                                    activity.getString(R.string.msg_ignore_battery_optimization)
                                val message = String.format(
                                    text,
                                    activity.getString(R.string.app_name)
                                )
                                MaterialDialog.Builder(activity)
                                    .title(R.string.title_ignore_battery_optimization)
                                    .content(message)
                                    .positiveText(R.string.Account_ButtonDialogOk)
                                    .onPositive(
                                        SettingsRedirectCallback(
                                            huaweiAlert,
                                            "ignored",
                                            this,
                                            settingsIntent
                                        )
                                    )
                                    .negativeText(R.string.Account_ButtonDialogCancel)
                                    .show()
                            }
                        }
                        // Called right after show(), so the flow finishes without waiting for the
                        // user's answer to that dialog.
                        if (callback != null) {
                            callback!!.onGranted()
                        }
                    }
                } else if (callback != null) {
                    callback!!.onGranted()
                }
            } else {
                if (callback != null) {
                    callback!!.onGranted()
                }
            }
            else -> {
                // Any other code ends the flow with onDenied, including the *_REJECTED rationale
                // codes and CAMERA_PERMISSIONS_REQUEST_CODE.
                if (callback != null) {
                    callback!!.onDenied()
                }
            }
        }
    }

    /**
     * With CAMERA_PERMISSIONS_REQUEST_CODE_OPTIONAL, a missing grant shows the warning dialog;
     * with any other code, it asks the system directly under the optional code. Either way the
     * listener waits in pendingCallback, and a grant calls it and clears the slot.
     */
    fun requestCameraPermission(listener: PermissionsCallback?, requestCode: Int) {
        val cameraPermission = arrayOf(Manifest.permission.CAMERA)
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE_OPTIONAL) {
            if (hasPermissions(cameraPermission)) {
                listener?.onGranted()
                pendingCallback = null
            } else {
                pendingCallback = listener
                requestPermissions(
                    cameraPermission,
                    CAMERA_PERMISSIONS_REQUEST_CODE_OPTIONAL,
                    CAMERA_PERMISSIONS_REQUEST_CODE
                )
            }
        } else {
            if (hasPermissions(cameraPermission)) {
                listener?.onGranted()
                pendingCallback = null
            } else {
                pendingCallback = listener
                ActivityCompat.requestPermissions(
                    activity,
                    cameraPermission,
                    CAMERA_PERMISSIONS_REQUEST_CODE_OPTIONAL
                )
            }
        }
    }

    /**
     * Resolves both string resources through the app-level getStringById and delegates to
     * showSimpleDialog.
     */
    fun showDialog(
        titleResource: Int,
        messageResource: Int,
        callback: MaterialDialog.SingleButtonCallback?
    ) {
        val title = DornefenPushToTalk.getStringById(titleResource)
        val message = DornefenPushToTalk.getStringById(messageResource)
        showSimpleDialog(title, message, callback)
    }

    /**
     * Builds an alert with a single OK button that cannot be cancelled by back or an outside
     * touch; the callback, if one is given, runs on OK. It does not touch dialogShowing, so
     * callers set that flag themselves.
     */
    fun showSimpleDialog(
        title: String,
        message: String,
        callback: MaterialDialog.SingleButtonCallback?
    ) {
        val dialog = MaterialDialog.Builder(activity)
            .icon(getResourceDrawable(android.R.drawable.ic_dialog_alert))
            .title(title)
            .content(message)
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .positiveText(android.R.string.ok)
        if (callback != null) {
            dialog.onPositive(callback)
        }
        dialog.show()
    }

    /**
     * Receives the final outcome of the permission flow or of a camera request.
     */
    interface PermissionsCallback {
        fun onGranted()
        fun onDenied()
    }

    /**
     * Every request and rationale code is distinct, so onRequestResult can tell the steps apart.
     * Only CRITICAL_PERMISSIONS_REQUEST_CODE is public, and PermissionCheckTask uses it.
     */
    companion object {
        private const val OVERLAY_PERMISSIONS_REQUEST_CODE = 6732
        private const val OVERLAY_PERMISSIONS_REQUEST_REJECTED = 6733
        const val CRITICAL_PERMISSIONS_REQUEST_CODE = 6937
        private const val CRITICAL_PERMISSIONS_REJECTED = 6734
        private const val LOCATION_PERMISSIONS_REQUEST_CODE = 6938
        private const val LOCATION_PERMISSIONS_REJECTED = 6735
        private const val BACKGROUND_PERMISSION_REQUEST_CODE_11 = 6939
        private const val BACKGROUND_PERMISSION_REJECTED_RATIONAL_11 = 6736
        private const val CAMERA_PERMISSIONS_REQUEST_CODE_OPTIONAL = 6970
        private const val CAMERA_PERMISSIONS_REQUEST_CODE = 6971
        private const val IGNORE_BATTERY = 6969
        /**
         * Shared by all PermissionsManager instances; it holds the camera listener between the
         * request and its re-check.
         */
        var pendingCallback: PermissionsCallback? = null
    }
}
