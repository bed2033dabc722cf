/*
 * Drives Bluetooth SCO audio routing and reacts to the system broadcasts that report its progress.
 * startSco sets the audio mode, asks AudioManager to open SCO and arms a 5-second timer. The SCO
 * broadcasts then move state to CONNECTED or DISCONNECTED, cancel that timer and report to the
 * listener. scoPending is the shared flag that decides retries: while it is set, a timeout or an
 * SCO disconnect tears the link down without a full stop and tries again after 3 seconds. ACL and
 * adapter broadcasts start SCO after a link comes up, and fully stop it when a link or the adapter
 * goes away.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import app.attachment.FileLogger
import com.dornefen.ptt.PTTService

class ScoAudioReceiver(
    private val appContext: Context,
    private val listener: ScoListener,
) : BroadcastReceiver() {

    /**
     * Shared by every instance and exposed to Java as a plain static field. startSco and the
     * timeout handler read it to pick the audio mode and to decide whether a timeout is reported
     * to the listener.
     */
    companion object {
        @JvmField
        var audioProfile: String = ""
    }

    interface ScoListener {
        fun updateStatus(state: ScoState)
    }

    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    enum class ScoState {
        CONNECTED, DISCONNECTED, TIMEOUT
    }

    /**
     * Last SCO outcome, set by the broadcasts, the timeout and setState. startSco reads it to
     * decide whether an open link must be stopped first.
     */
    private var state = ScoState.DISCONNECTED
    /**
     * Set while SCO is requested and not fully stopped. Only stopSco(true) and STATE_TURNING_OFF
     * clear it, so it stays set after CONNECTED and a later SCO disconnect retries.
     */
    @JvmField
    var scoPending = false
    private var timeoutTimer: CountDownTimer? = null
    private val receiverFilter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).apply {
        addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
    }
    /**
     * Compared case-insensitively against Build.MODEL. On these two models MODE_IN_CALL is always
     * chosen and timeouts are not reported to the listener.
     */
    private val isExcludedDevice: Boolean = Build.MODEL.equals("PSM01E", ignoreCase = true) ||
            Build.MODEL.equals("RG725", ignoreCase = true)

    init {
        FileLogger.info("HeadsetAudio", "resume audio")
        // The receiver registers itself when it is constructed. If registration throws, the error
        // is only logged and this receiver gets no broadcasts.
        try {
            appContext.registerReceiver(this, receiverFilter)
        } catch (e: Exception) {
            FileLogger.log(6, "HeadsetAudio", "error", e)
        }
    }

    fun setState(newState: ScoState) {
        this.state = newState
    }

    fun getState(): ScoState = state

    fun startSco() {
        // A full stop here also cancels the old timer and clears scoPending before it is set again
        // below.
        if (state == ScoState.CONNECTED) stopSco(true)
        scoPending = true
        // MODE_IN_COMMUNICATION is chosen only when audioProfile contains "Silenta" on a model
        // that is not excluded; every other case uses MODE_IN_CALL.
        val audioMode =
            if (audioProfile.contains("Silenta") && !isExcludedDevice)
                AudioManager.MODE_IN_COMMUNICATION
            else
                AudioManager.MODE_IN_CALL
        audioManager.mode = audioMode
        audioManager.startBluetoothSco()
        timeoutTimer?.cancel()
        // Ticks every 1000 ms for 5000 ms, and the ticks only log. startSco cancels the previous
        // timer first, so at most one is armed.
        timeoutTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                FileLogger.info("HeadsetAudio", "waiting for audio to response")
            }

            override fun onFinish() {
                // A CONNECTED broadcast or a full stop cancels the timer. Reaching here with
                // scoPending set therefore means SCO did not come up within 5 seconds.
                if (scoPending) {
                    state = ScoState.TIMEOUT
                    if (audioProfile.contains("Silenta") && !isExcludedDevice) {
                        (listener as PTTService).updateStatus(state)
                    }
                    FileLogger.error("HeadsetAudio", "Error to connect audio ${audioManager.mode}")
                    // stopSco(false) keeps scoPending and the audio mode, so the retry posted
                    // below still counts as pending.
                    stopSco(false)
                    // With no Looper on the current thread the retry is skipped; otherwise
                    // RetryAudioConnect runs 3000 ms later.
                    Handler(Looper.myLooper() ?: return).postDelayed(
                        /* r = */ RetryAudioConnect(this@ScoAudioReceiver), /* delayMillis = */ 3000
                    )
                }
            }
        }.apply {
            start()
        }
        FileLogger.info("HeadsetAudio", "start, mode ${audioManager.mode}")
    }

    /**
     * A full stop also clears the pending flag, cancels the timeout, restores MODE_NORMAL and
     * turns SCO routing off. Both variants call stopBluetoothSco.
     */
    fun stopSco(fullStop: Boolean = true) {
        FileLogger.info("HeadsetAudio", "stopping audio $fullStop")
        if (fullStop) {
            scoPending = false
            timeoutTimer?.cancel()
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.isBluetoothScoOn = false
        }
        audioManager.stopBluetoothSco()
        FileLogger.info("HeadsetAudio", "stop, mode ${audioManager.mode}")
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // The SCO state action is a sticky broadcast, so registration replays the last state.
        // Skipping that replay means only changes after registration are acted on.
        if (isInitialStickyBroadcast) return
        intent ?: return
        when (intent.action) {
            AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                when (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)) {
                    AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                        FileLogger.info("HeadsetAudio", "connected sco, mode ${audioManager.mode}")
                        setState(ScoState.CONNECTED)
                        (listener as PTTService).updateStatus(state)
                        timeoutTimer?.cancel()
                        audioManager.isBluetoothScoOn = true
                    }

                    AudioManager.SCO_AUDIO_STATE_CONNECTING -> {
                        FileLogger.info("HeadsetAudio", "connecting sco, mode ${audioManager.mode}")
                    }

                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                        FileLogger.info(
                            "HeadsetAudio",
                            "disconnected sco, mode ${audioManager.mode}"
                        )
                        setState(ScoState.DISCONNECTED)
                        (listener as PTTService).updateStatus(state)
                        timeoutTimer?.cancel()
                        // In MODE_RINGTONE the handler stops after reporting: there is no retry,
                        // and isBluetoothScoOn is left as it is.
                        if (audioManager.mode == AudioManager.MODE_RINGTONE) {
                            return
                        }
                        // A drop that arrives while still pending was not requested. The link is
                        // torn down and startSco runs again 3000 ms later, which also re-arms the
                        // timeout.
                        if (scoPending) {
                            FileLogger.info("HeadsetAudio", "retry connection...")
                            stopSco(false)
                            Handler(Looper.myLooper() ?: return).postDelayed(
                                /* r = */ { startSco() }, /* delayMillis = */ 3000
                            )
                        } else {
                            audioManager.isBluetoothScoOn = false
                        }
                    }

                    // An error reports DISCONNECTED and cancels the timeout. It leaves scoPending
                    // and the mode untouched and schedules no retry.
                    AudioManager.SCO_AUDIO_STATE_ERROR -> {
                        FileLogger.info("HeadsetAudio", "error sco")
                        setState(ScoState.DISCONNECTED)
                        (listener as PTTService).updateStatus(state)
                        timeoutTimer?.cancel()
                    }

                    else -> {
                        FileLogger.info("HeadsetAudio", "unknown sco")
                    }
                }
            }

            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                when (intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                )) {
                    // Turning the adapter off ends SCO fully. When PTTService.engine is set and
                    // the API level is 18 or higher, the engine's classic auto-connect is turned
                    // off, it disconnects, and a scan starts.
                    BluetoothAdapter.STATE_OFF -> {
                        FileLogger.info("HeadsetAudio", "BluetoothAdapter.STATE_OFF")
                        stopSco(true)
                        PTTService.engine?.let {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                it.setClassicAutoConnect(false)
                                it.disconnect()
                                it.startScan()
                            }
                        }
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        // Cleared early so that the SCO disconnect following adapter shutdown
                        // takes the branch without a retry.
                        scoPending = false
                    }

                    else -> FileLogger.info(
                        "HeadsetAudio", "bluetooth changed: " +
                                intent.getIntExtra(
                                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                                )
                    )
                }
            }

            // A dropped ACL link from any device ends SCO fully, because the handler does not
            // check which device sent it.
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                FileLogger.info("HeadsetAudio", "ACTION_ACL_DISCONNECTED")
                audioManager.isBluetoothScoOn = false
                stopSco(true)
            }

            // A new ACL link starts SCO after 5 seconds. With no Looper on this thread, nothing is
            // scheduled.
            BluetoothDevice.ACTION_ACL_CONNECTED -> Handler(
                Looper.myLooper() ?: return
            ).postDelayed(
                /* r = */ { startSco() }, /* delayMillis = */ 5 * 1000
            )

            else -> FileLogger.info("HeadsetAudio", "action received: ${intent.action}")
        }
    }
}
