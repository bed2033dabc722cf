/*
 * Handles the auto-start broadcast, logged as boot completed. It first copies stored MDM flags and
 * a count from the "MdmConfig" shared preferences into MdmState. Then, if the AUTOSTART preference
 * (default true) is on and the radio is not in mode 0, it launches PTT. On Android R and later
 * this is done by queuing an UnlockWorker through WorkManager; earlier releases start PTTService
 * directly. Whatever the outcome, the same context and intent are finally handed to a new
 * MDMReceiver.
 */
package com.dornefen.ptt

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import app.attachment.FileLogger
import app.click.AutoStartReceiverBase
import app.click.PttPreferences
import app.mdm.MdmState
import com.dornefen.ptt.mdm.MDMReceiver
import com.dornefen.util.UnlockWorker
import javax.inject.Inject
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import rich.dmr.DmrManager

open class PTTAutoStartReceiver : AutoStartReceiverBase() {
  @Inject lateinit var pttPreferences: PttPreferences

  @SuppressLint("WrongConstant")
  override fun onReceive(context: Context, intent: Intent) {
    super.onReceive(context, intent)
    val mdmShared = context.getSharedPreferences("MdmConfig", 0)
    // Each stored key is read with the current MdmState value as its default, so a missing key
    // leaves that field unchanged.
    MdmState.gpsFlag = mdmShared.getBoolean("locationOfflineEnabled", MdmState.gpsFlag)
    MdmState.networkFlag = mdmShared.getBoolean("locationEnabled", MdmState.networkFlag)
    MdmState.batteryFlag = mdmShared.getBoolean("powerEnabled", MdmState.batteryFlag)
    MdmState.providerFlag = mdmShared.getBoolean("connectivityEnabled", MdmState.providerFlag)
    MdmState.pendingCount = mdmShared.getInt("batteryEnabled", MdmState.pendingCount)
    val autoStart = pttPreferences.preferences.getBoolean("AUTOSTART", true)
    FileLogger.info("PTTAutoStartReceiver", "Received BOOT COMPLETED, check auto start: $autoStart")
    if (autoStart) {
      // Auto start is skipped while the radio reports mode 0
      var dmrMode = false
      // Any failure to reach or query the DMR service leaves dmrMode false, so auto start still
      // goes ahead.
      try {
        val dmrma = context.getSystemService("dmrservice") as DmrManager
        if (dmrma.getMode() == 0) {
          dmrMode = true
        }

      } catch (ex: Exception) {
      }
      if (!dmrMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          // Replace any pending unlock work with a fresh request
          val workManager = WorkManager.getInstance(context)
          // Cancelling by tag before enqueueing keeps repeated broadcasts from stacking up several
          // unlock requests.
          workManager.cancelAllWorkByTag("UNLOCK_WORK_TAG")
          val startLicServ =
            OneTimeWorkRequest.Builder(UnlockWorker::class.java).addTag("UNLOCK_WORK_TAG").build()
          workManager.enqueue(startLicServ)
        } else {
          val intentActivity = Intent(context, PTTService::class.java)
          // From Android O a service started from the background has to be started as a foreground
          // service.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentActivity)
          } else {
            context.startService(intentActivity)
          }
        }
      }
    }
    // Runs even when auto start is off or skipped for mode 0, so MDM handling always sees the
    // broadcast.
    MDMReceiver().onReceive(context, intent)
  }
}
