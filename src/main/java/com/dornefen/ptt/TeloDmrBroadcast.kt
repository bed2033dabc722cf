/*
 * Reacts to a broadcast by switching between DMR and PTT use according to the mode reported by the
 * "dmrservice" system service. In DMR mode it closes the current PTT activity task and shuts down
 * PTTService. In the other known mode it starts PTTService if it is not already running. The
 * broadcast action is only logged; the mode alone picks the branch.
 */
package com.dornefen.ptt

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.attachment.FileLogger
import rich.dmr.DmrManager

class TeloDmrBroadcast : BroadcastReceiver() {

    companion object {
        const val MODE_DMR = 0
        /**
         * Matched against dmrManager.mode; any value other than this and MODE_DMR is only logged.
         */
        private const val MODE_REFER = 1
    }

    fun stopPttService(context: Context?) {
        try {
            val s = PttpLib.getInstance(context!!)
            val pttService = PTTService.instance
            FileLogger.debug("TeloBroadcast", "Activity is finishing")
            // Disconnects only when a service instance exists and SIP is connected; otherwise it
            // goes straight to stopService.
            if (pttService != null && s.isSipConnected()) {
                s.disconnect()
                pttService.stopForeground(true)
                pttService.stopSelf()
            }//endif
            // Called in every case, so the service is asked to stop even when no instance or
            // connection was found.
            context!!.stopService(
                Intent(
                    context,
                    PTTService::class.java
                )
            )
        } catch (e: Exception) {
            FileLogger.warn("TeloBroadcast", "onFinish error: $e")
        }
    }//end stopPttService.

    fun startPocService(context: Context?) {
        val pttServiceIntent = Intent(context, PTTService::class.java)
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var isPttServiceExist = false
        // Start the service only if it is not already running.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PTTService::class.java.name == service.service.className) {
                isPttServiceExist = true
                break
            } else {
                isPttServiceExist = false
            }//endif className.
        }//end for..
        if (!isPttServiceExist) {
            // From Android O a background start needs startForegroundService, so the service must
            // then enter the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.startForegroundService(pttServiceIntent)
            } else {
                context?.startService(pttServiceIntent)
            }
        }
    }//end startPocService.


    @SuppressLint("WrongConstant")
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // If the service is missing the cast throws, and the outer catch logs the failure.
            val dmrManager = context?.getSystemService("dmrservice") as DmrManager
            if (intent != null) {
                val mode = dmrManager.mode
                FileLogger.info("TeloBroadcast", "action: ${intent.action}, mode: $mode")
                when (mode) {
                    MODE_DMR ->{
                        FileLogger.info("TeloBroadcast", "DMR mode")
                        // Only the activity held in PTTBaseActivity.current is closed; if it is
                        // null, the service is still stopped.
                        val activity: Activity? = PTTBaseActivity.current
                        if (activity != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // finishAffinity also closes the activities below it in the same
                                // task.
                                activity.finishAffinity()
                            } else {
                                activity.finish()
                            }
                        }//endif activity.
                        stopPttService(context)
                    }
                    MODE_REFER ->{
                        FileLogger.info("TeloBroadcast", "POC mode")
                        startPocService(context)
                    }
                    else ->{
                        FileLogger.info("TeloBroadcast", "unknown mode")
                    }
                }//end when.
            }//endif intent.
        } catch (e: Exception) {
            FileLogger.error("TeloBroadcast", "receive change dmr mode failed")
        }
    }//end onReceive.
}//end class.
