/*
 * Pauses and resumes the running PTT service's engine around phone calls by reading the current
 * call state on each telephony broadcast. When the phone rings, the engine is stopped if the floor
 * is granted. When a call goes off hook with the floor granted, the engine is also stopped. Either
 * case records this in the shared MdmComponentProvider.stoppedForCall flag. A later idle state
 * restarts the engine only when that flag is set, then clears it. Nothing happens while no
 * PTTService instance exists.
 */
package com.dornefen.ptt

import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyManager
import app.attachment.FileLogger
import app.click.AudioRoute
import app.click.CallReceiverBase
import app.click.PttPreferences
import parcel.compat.MdmComponentProvider
import org.greenrobot.eventbus.EventBus

class CallReceiver : CallReceiverBase() {
  val tag = "CallReceiver"
  /**
   * Must be assigned before a ringing or off-hook state arrives, because updateSinglePressMode
   * reads it and an unassigned lateinit throws.
   */
  lateinit var preferences: PttPreferences

  override fun onReceive(context: Context, intent: Intent) {
    super.onReceive(context, intent)
    val action = intent.action
    FileLogger.info(tag, "received call $action")

    val ptt = PTTService.instance
    if (ptt != null) {
      val telephonyManager: TelephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
      val state: Int
      // From Android S the state is read per subscription; older releases use the device-wide call
      // state.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        state = telephonyManager.callStateForSubscription
      } else {
        state = telephonyManager.callState
      }

      FileLogger.info(tag, "state: $state")

      when (state) {
        TelephonyManager.CALL_STATE_RINGING -> {
          updateSinglePressMode()
          // The flag is overwritten on every ring, so a ring without a granted floor leaves it
          // false and the later idle state will not restart the engine.
          MdmComponentProvider.stoppedForCall = ptt.isFloorGranted()
          // Stop the engine while the phone rings if a floor is granted
          if (MdmComponentProvider.stoppedForCall) {
            ptt.stopEngine()
          }
        }
        TelephonyManager.CALL_STATE_IDLE -> {
          // Example: ring with floor granted sets the flag and stops the engine; idle then
          // restarts it and resets the flag, so a second idle does nothing.
          if (MdmComponentProvider.stoppedForCall) {
            ptt.startEngine()
            MdmComponentProvider.stoppedForCall = false
          }
        }
        TelephonyManager.CALL_STATE_OFFHOOK -> {
          // Off hook without a granted floor leaves both the engine and the flag untouched, so a
          // flag set by an earlier ring survives until idle.
          if (ptt.isFloorGranted()) {
            MdmComponentProvider.stoppedForCall = ptt.isFloorGranted()
            updateSinglePressMode()
            ptt.stopEngine()
          }
        }
        else -> FileLogger.info(tag, "unknown call state")
      }
    }
  }

  /**
   * Copies the single-press preference into the shared audio route controller and posts it on the
   * default EventBus so subscribers receive the updated controller.
   */
  fun updateSinglePressMode() {
    val controller = AudioRoute.getController()
    controller.singlePressMode = preferences.isPttSinglePress()
    EventBus.getDefault().post(PttButtonController.ControllerRef(controller))
  }

}
