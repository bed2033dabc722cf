/*
 * Base activity for the PTT screens. It starts and binds PTTService, validates the license once
 * the service is available, and routes hardware keys to the visible fragment, the service's floor
 * timers or the music volume. onCreate records the activity in the shared current field, switches
 * the radio from mode 0 to 1 and builds the managers. connectToService starts and binds the
 * service, and the connection callback then either tears the service down under a locked keyguard
 * on Android R and later or checks the license and calls onServiceReady. Audio focus and the media
 * button receiver are swapped between onResume and onPause.
 */
package com.dornefen.ptt

import android.app.Activity
import android.app.KeyguardManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.StrictMode
import android.view.KeyEvent
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.attachment.FileLogger
import app.attachment.PermissionsManager
import app.attachment.TelephonyHelper
import app.call.ForegroundNotification
import app.click.Hilt_PTTBaseActivity
import app.click.PttLicense
import app.click.PttPreferences
import app.ui.CallListFragment
import app.ui.PTTFragment
import app.ui.TabHostFragment
import com.tigoptt.ptt.R
import app.status.AppStatus
import javax.inject.Inject
import parcel.compat.MdmComponentProvider
import rich.dmr.DmrManager
import org.greenrobot.eventbus.EventBus
import androidx.localbroadcastmanager.content.LocalBroadcastManager

open class PTTBaseActivity : Hilt_PTTBaseActivity() {
  @Inject lateinit var pttPreferences: PttPreferences
  @Inject lateinit var telephonyHelper: TelephonyHelper
  @Inject lateinit var permissionsManager: PermissionsManager

  /**
   * Set to true just before bindService and cleared on every unbind, so the unbind calls in
   * onServiceConnected, onPause and onDestroy never unbind twice, which would throw.
   */
  var bound = false
  /**
   * Taken from PTTService.instance in onCreate, replaced by the binder's service on connect and
   * cleared on disconnect.
   */
  @JvmField var service: PTTService? = null

  lateinit var toolbar: Toolbar
  lateinit var progressDialog: ProgressDialog

  lateinit var audioManager: AudioManager
  lateinit var localBroadcastManager: LocalBroadcastManager

  /**
   * Bound by connectToService and unbound from several lifecycle methods, all guarded by bound.
   */
  var connection: ServiceConnection =
    object : ServiceConnection {
      override fun onServiceConnected(className: ComponentName, service: IBinder) {
        FileLogger.info("PTTBaseActivity", "Service connected")
        this@PTTBaseActivity.service = (service as PTTService.ServiceBinder).service
        // On Android R and later a locked keyguard makes the activity unbind and stop the service
        // entirely, skipping the license check and onServiceReady.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
          (getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
        ) {
          if (bound) {
            unbindService(this@PTTBaseActivity.connection)
            bound = false
          }
          if (this@PTTBaseActivity.service != null) {
            this@PTTBaseActivity.service!!.stopForeground(true)
            this@PTTBaseActivity.service!!.stopSelf()
          }
          // The stop intent uses the shared current activity as its context rather than this one.
          stopService(Intent(current, PTTService::class.java))
          return
        }
        checkLicense()

        // checkLicense can finish the activity when the license is invalid or missing, so
        // onServiceReady is skipped in that case.
        if (isFinishing) {
          return
        }

        onServiceReady()
      }

      override fun onServiceDisconnected(className: ComponentName) {
        FileLogger.info("PTTBaseActivity", "Service disconnected")
        service = null
      }
  }

  /**
   * Only logs focus changes; playback is not paused or ducked here.
   */
  var audioFocusListener: AudioManager.OnAudioFocusChangeListener =
    object : AudioManager.OnAudioFocusChangeListener {
      override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
          AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
            FileLogger.debug("PTTBaseActivity", "Audio focus temporally lost")
          AudioManager.AUDIOFOCUS_GAIN -> FileLogger.debug("PTTBaseActivity", "Audio focus gained")
          AudioManager.AUDIOFOCUS_LOSS ->
            FileLogger.debug("PTTBaseActivity", "Audio focus lost")
        }
      }
    }

  /**
   * The service is started before it is bound so it keeps running after unbinding. serviceClass in
   * the companion decides which service class is launched.
   */
  open fun connectToService() {
    FileLogger.debug("PTTBaseActivity", "Connecting to service")
    val intent = Intent(baseContext, serviceClass)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(intent)
    } else {
      startService(intent)
    }
    bound = true
    bindService(intent, connection, Context.BIND_AUTO_CREATE)
  }

  /**
   * Subclass hook, reached only after a connection that passed the keyguard and license checks
   * without finishing the activity.
   */
  open fun onServiceReady() {
    FileLogger.debug("PTTBaseActivity", "Service ready")
  }

  /**
   * The title is left as is when the activity has no support action bar.
   */
  open fun setActionBarTitle(title: String?) {
    if (supportActionBar != null) {
      setTitle(title)
    }
  }

  /**
   * Shows the subtitle of the fragment currently on top as the activity title.
   */
  open fun syncActionBarTitle() {
    // Any top fragment that is not a PTTFragment is logged as null and leaves the title unchanged.
    val pttFragment = currentFragment as? PTTFragment
    if (pttFragment == null) {
      FileLogger.error("PTTBaseActivity", "syncActionBarTitle: currentFragment is null")
      return
    }
    val subtitle = pttFragment.subtitle
    // An empty subtitle keeps the current title; a null subtitle is still passed on to setTitle.
    if (subtitle != null && subtitle.isEmpty()) {
      return
    }
    setActionBarTitle(subtitle)
  }

  /**
   * Needs a running service: the presence status is set on the library and the foreground
   * notification is rebuilt to show it; otherwise only an error is logged.
   */
  open fun updatePresenceStatus(presenceStatus: Int) {
    val ptt = PttpLib.getInstance(applicationContext)
    val pttService = PTTService.instance
    if (pttService == null) {
      FileLogger.error(
        "PTTBaseActivity",
        "$this.setPresenceStatus(): Couldn't set presence status because ptt is null "
      )
    } else {
      ptt.setPresenceStatus(presenceStatus)
      ForegroundNotification.refreshNotification(pttService)
    }
  }

  /**
   * Recomputed on every access by walking the fragment managers, so it always reflects the
   * fragments visible at that moment.
   */
  open val currentFragment: Fragment?
    get() = getCurrentFragment(supportFragmentManager)

  override fun onResume() {
    super.onResume()
    current = this
    try {
      FileLogger.debug("PTTBaseActivity", "Resuming activity")

      // Music-stream focus is taken while the activity is in front and given back in onPause.
      val result =
        audioManager.requestAudioFocus(
          audioFocusListener,
          AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN
        )
      if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        FileLogger.error("PTTBaseActivity", "Failed to request audio focus")
      }

      // While in front, the media button receiver is unregistered so key events reach this
      // activity; onPause registers it again. Failures here are only logged.
      audioManager.unregisterMediaButtonEventReceiver(
        ComponentName(packageName, MediaButtonReceiver::class.java.name)
      )
    } catch (e: Exception) {
      FileLogger.warn("PTTBaseActivity", "Resuming activity error: $e")
    }
  }

  open fun registerLocalReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?) {
    localBroadcastManager.registerReceiver(receiver!!, filter!!)
  }

  open fun unregisterLocalReceiver(receiver: BroadcastReceiver?) {
    localBroadcastManager.unregisterReceiver(receiver!!)
  }

  override fun onPause() {
    super.onPause()
    audioManager.abandonAudioFocus(audioFocusListener)
    audioManager.registerMediaButtonEventReceiver(
      ComponentName(packageName, MediaButtonReceiver::class.java.name)
    )

    // The service stays bound across ordinary pauses; it is unbound here only when finishing,
    // otherwise in onDestroy.
    if (isFinishing) {
      FileLogger.debug("PTTBaseActivity", "Finishing onPause")
      if (bound) {
        unbindService(connection)
        bound = false
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Clears the shared reference even if another activity has set it since.
    current = null

    FileLogger.debug("PTTBaseActivity", "Destroying activity")
    if (bound) {
      unbindService(connection)
      bound = false
    }
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Broadcasts window focus as the app foreground state to EventBus subscribers.
    EventBus.getDefault().post(AppStatus.AppStatusEvent(hasFocus))
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    FileLogger.debug("PTTBaseActivity", "KEY_ ${event.keyCode}")
    // Left and right D-pad keys go to a visible CallListFragment before normal dispatch.
    if (
      event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
        event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
    ) {
      val fragment = currentFragment
      if (fragment is CallListFragment) {
        val listener = fragment as CallListFragment
        if (event.action == KeyEvent.ACTION_DOWN) {
          val hanled = listener.handleKeyDown(event.keyCode, event)
          return hanled
        } else if (event.action == KeyEvent.ACTION_UP) {
          // A key-up is given to the fragment and then reported unhandled without super, so
          // onKeyUp never sees these keys while that fragment is shown.
          listener.handleKeyUp(event.keyCode, event)
          return false
        }
      }
    }
    return super.dispatchKeyEvent(event)
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    val ptt = PttpLib.getInstance(applicationContext)
    FileLogger.debug(
      "PTTBaseActivity",
      "PTTBaseActivity::onKeyDown: $event" + "ptt=" + ptt
    )

    // This fragment may react to key up and down, so send the event to it
    val currentFrag = currentFragment as? PTTFragment
    val scep = PTTService.instance
    // Order: the fragment first; then, with no active call, the fallback; then, during a call, the
    // service's floor timers, a held floor (which swallows the key) and volume. The call branches
    // need a running service because it is dereferenced with !!.
    val fragmentEaten = currentFrag?.handleKeyDown(keyCode, event) ?: false

    if (fragmentEaten) {
      FileLogger.debug("PTTBaseActivity", "PTTBaseActivity::onKeyDown intercepted by: $currentFrag")
      return true

    } else if (!ptt.hasActiveCall()) {
      // Example: KEYCODE_MENU returns false without super. Volume up raises the volume and is
      // reported handled without super.
      return if (handleFallbackKey(keyCode)) {
        keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
          super.onKeyDown(keyCode, event)
      } else false

    } else if (scep!!.timers.consumeKeyEvent(event)) {
      FileLogger.verbose("PTTBaseActivity", "onKeyDown: Consumed floor key event: code=$keyCode")
      return true

    } else if (scep.isFloorHeld) {
      FileLogger.debug("PTTBaseActivity", "PTTBaseActivity::onKeyDown: hasRequestedFloor")
      return true

    } else return if (!adjustVolume(keyCode)) super.onKeyDown(keyCode, event) else true
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
    val ptt = PttpLib.getInstance(applicationContext)
    FileLogger.debug("PTTBaseActivity", "PTTBaseActivity::onKeyUp: $event")

    // A cancelled key-up is only logged and is still routed through the usual chain.
    if ((event.flags and KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
      FileLogger.warn("PTTBaseActivity", "PTTBaseActivity::onKeyUp with FLAG_CANCELED")
    }

    val currentFrag = currentFragment as PTTFragment?
    val eaten = currentFrag?.handleKeyUp(keyCode, event) ?: false
    val scep = PTTService.instance
    if (eaten) {
      FileLogger.debug("PTTBaseActivity", "PTTBaseActivity::onKeyUp intercepted by: $currentFrag")
      return true

    } else if (!ptt.hasActiveCall()) {
      return super.onKeyUp(keyCode, event)

    } else if (scep!!.timers.consumeKeyEvent(event)) {
      FileLogger.verbose("PTTBaseActivity", "onKeyUp: Consumed floor key event: code=$keyCode")
      return true

    } else if (scep.isFloorHeld) {
      return true

    } else return super.onKeyUp(keyCode, event)
  }

  override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
    val ptt = PttpLib.getInstance(applicationContext)
    FileLogger.debug("PTTBaseActivity", "PTTBaseActivity::onKeyLongPress: ${event}ptt=$ptt")
    val currentFrag = currentFragment as PTTFragment?
    val eaten = currentFrag?.handleKeyLongPress(keyCode, event) ?: false

    val scep = PTTService.instance

    if (eaten) {
      FileLogger.debug(
        "PTTBaseActivity",
        "PTTBaseActivity::onKeyLongPress intercepted by: $currentFrag"
      )
      return true

    } else if (!ptt.hasActiveCall()) {
      // Without an active call the fallback result is returned directly, without super.
      return handleFallbackKey(keyCode)

    } else if (scep!!.timers.consumeKeyEvent(event)) {
      FileLogger.verbose("PTTBaseActivity", "onKeyLongPress: Consumed floor key event: code=$keyCode")
      return true

    } else if (scep.isFloorHeld) {
      return true

    } else return adjustVolume(keyCode)
  }

  /**
   * Volume keys change the music volume. Any other key is reported handled unless it is listed in
   * keyCodes. Example: KEYCODE_MENU gives false, while KEYCODE_CAMERA gives true, which onKeyDown
   * then passes to super.
   */
  fun handleFallbackKey(keyCode: Int): Boolean {
    when (keyCode) {
      KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
        return adjustVolume(keyCode)
      }
      else -> {
        return !keyCodes.contains(keyCode)
      }
    }
  }

  /**
   * Only volume up and down raise or lower the music stream, showing the volume UI and playing a
   * sound; every other key returns false so callers fall back to super.
   */
  open fun adjustVolume(keyCode: Int): Boolean {
    var direction: Int

    when (keyCode) {
      KeyEvent.KEYCODE_VOLUME_UP -> {
        direction = AudioManager.ADJUST_RAISE
      }
      KeyEvent.KEYCODE_VOLUME_DOWN -> {
        direction = AudioManager.ADJUST_LOWER
      }
      else -> {
        return false
      }
    }

    audioManager.adjustStreamVolume(
      AudioManager.STREAM_MUSIC,
      direction,
      AudioManager.FLAG_SHOW_UI or
        AudioManager.FLAG_PLAY_SOUND
    )

    return true
  }

  /**
   * Fragments are scanned from last added to first, and the first visible one decides the result.
   * A TabHostFragment delegates to its own current fragment, a fragment with children is searched
   * recursively through its child manager, and a childless one is returned itself. Null is
   * returned when nothing is visible.
   */
  open fun getCurrentFragment(fragmentManager: FragmentManager): Fragment? {
    val fragments = fragmentManager.fragments
    FileLogger.debug("PTTBaseActivity", "getCurrentFragment: fragmentManager.getFragments()=$fragments")
    if (fragments == null) return null
    FileLogger.debug("PTTBaseActivity", "getCurrentFragment: fragmentManager.getFragments().size()=" + fragments.size)

    // Walk from the top of the stack to the first visible fragment and return its
    // innermost current fragment, or the fragment itself.
    for (i in fragments.indices.reversed()) {
      val fragment = fragments[i]

      if (fragment != null && fragment.isVisible) {
        if (fragment is TabHostFragment) {
          val currentFragment = fragment.currentFragment
          FileLogger.debug("PTTBaseActivity", "getCurrentFragment: currentFragment=$currentFragment")
          return currentFragment
        }

        val childFragmentManager = fragment.childFragmentManager
        val childFragments = childFragmentManager.fragments
        FileLogger.debug("PTTBaseActivity", "getCurrentFragment: childFragmentManager.getFragments()=$childFragments")
        // A visible fragment with no children is itself the current fragment, which ends the
        // recursion.
        if (childFragments == null || childFragments.size == 0) {
          FileLogger.debug("PTTBaseActivity", "getCurrentFragment: currentFragment=$fragment")
          return fragment
        }

        FileLogger.debug("PTTBaseActivity", "getCurrentFragment: childFragmentManager.getFragments().size()=" + childFragments.size)
        val currentFragment = getCurrentFragment(childFragmentManager)
        FileLogger.debug("PTTBaseActivity", "getCurrentFragment: currentFragment=$currentFragment")
        return currentFragment
      }
    }

    return null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    current = this
    // If the service is already running, the license is checked at creation instead of waiting for
    // a connection.
    service = PTTService.instance
    if (service != null) {
      checkLicense()
    }
    val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
    try {
      // Create a instance of mannager
      val dmrma: DmrManager
      dmrma = getSystemService("dmrservice") as DmrManager
      // The radio is moved from mode 0 to 1 on every creation; failures, including a missing DMR
      // service, are only logged.
      if (dmrma.getMode() == 0) {
        dmrma.setMode(1)
      }
    } catch (ex: Exception) {
      val TAG = TeloDmrBroadcast.MODE_DMR
      FileLogger.error("TeloBroadcast", "change mode failed")
    }
    localBroadcastManager = LocalBroadcastManager.getInstance(this)
    bound = false
    progressDialog = ProgressDialog(this)
    progressDialog.setTitle(R.string.app_name)
    progressDialog.setIcon(0)
    progressDialog.setIndeterminate(true)
    progressDialog.setCancelable(false)
    audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
    // Makes the hardware volume keys control the music stream while this activity is shown.
    volumeControlStream = AudioManager.STREAM_MUSIC

    // The VM policy flags exposure of file URIs to other apps.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      builder.detectFileUriExposure()
    }

    StrictMode.setVmPolicy(builder.build())
  }

  /**
   * Recomputes the license state and then applies, rejects or asks for it. Inputs are the SIM
   * operator, a provider code from the launching intent, or the library's license settings.
   * Outcomes are applied to the preferences and settings, or the activity is replaced by an error
   * or provider-code screen and finished.
   */
  fun checkLicense() {
    val ptt = PttpLib.getInstance(applicationContext)

    val intent = intent
    val telephony = telephonyHelper
    // All reads and writes of the shared license fields happen while holding the PttLicense class
    // lock, and the validated status is returned from this block.
    val status = synchronized(PttLicense::class.java) {
      PttLicense.loadLicense(this)
      PttLicense.licenseCode = ""
      PttLicense.licenseMccMnc = ""
      if (MdmComponentProvider.hasSimOperator(telephony)) {
        PttLicense.licenseMccMnc = telephony.simOperator
      }

      // A provider code in the intent takes precedence over stored settings, and an empty code
      // becomes "default".
      if (intent.hasExtra("com.dornefen.ptt.provider.code.extra.CODE")) {
        PttLicense.licenseCode = intent.getStringExtra("com.dornefen.ptt.provider.code.extra.CODE")
        if (PttLicense.licenseCode.isEmpty()) {
          PttLicense.licenseCode = "default"
        }
      } else {
        val settings = ptt.settings
        if (settings != null && settings.getBool(0)) {
          PttLicense.loadLicenseSettings(settings, telephony)
        }
      }

      PttLicense.status = PttLicense.validateLicense(this)
      PttLicense.status
    }
    // VALID (1), INVALID (2) and NOT_FOUND (3) are handled as 0, 1 and 2. Any other status throws AssertionError.
    when (status - PttLicense.LicenseStatus.VALID) {
      // License valid: apply it to the preferences and the settings
      0 -> {
        val pref = pttPreferences
        val preferences = pref.preferences
        val instance = PttLicense.getInstance()
        // License defaults are copied into preferences only once, on the first valid check.
        // Padding and repeat are written only when the license value is at least 0 and the
        // preference is still -1. Example: license repeat 3 with preference -1 stores 3; with
        // preference 2 it stays 2.
        if (!preferences.getBoolean("configured", false)) {
          pref.editor.putBoolean(
            "nat_detection",
            instance.isNatDetectionOn
          )
          if (instance.tbRequestPadding >= 0 &&
            pref.tbRequestPadding == -1
          ) {
            pref.editor.putInt("tb_request_padding", instance.tbRequestPadding)
          }

          if (instance.tbcpRepeat >= 0 &&
            pref.tbcpRepeat == -1
          ) {
            pref.editor.putInt("tbcp_repeat", instance.tbcpRepeat)
          }

          pref.editor.putBoolean("configured", true)
          // Marking configured and committing together keeps later valid checks from overwriting
          // user changes.
          pref.commitPreferences()
        }

        val settings = ptt.settings
        if (settings != null) {
          // The license code, MCC/MNC, foreground flag and device model are written only when
          // settings bool 0 is false; in every valid case the settings are then initialised from
          // the license and synced.
          if (!settings.getBool(0)) {
            settings.setString(
              19,
              synchronized(PttLicense::class.java) { PttLicense.licenseCode }
            )

            settings.setString(
              20,
              synchronized(PttLicense::class.java) { PttLicense.licenseMccMnc }
            )

            settings.setBool(37, AppStatus.isAppInForeground())
            settings.setString(5, Build.MODEL)
          }

          settings.initFromLicense(PttLicense.getInstance())
          settings.sync()
        }
      }

      // License invalid
      1 -> {
        // Clear-top plus finish replaces this activity with the invalid-license screen, carrying
        // the license error message and detail as extras.
        val intent = Intent(this, LicenseInvalid::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        var reason = synchronized(PttLicense::class.java) { PttLicense.errorMessage }
        intent.putExtra("com.dornefen.ptt.license.invalid.extra.REASON", reason)
        var title = synchronized(PttLicense::class.java) { PttLicense.errorDetail }
        intent.putExtra("com.dornefen.ptt.license.invalid.extra.TITLE", title)
        startActivity(intent)
        finish()
      }

      // A provider code has to be entered
      2 -> {
        // Clear-top plus finish replaces this activity with the provider-code entry screen.
        val intent = Intent(this, ProviderCode::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
      }
      else -> throw AssertionError()
    }
  }

  companion object {

    @JvmField
    val keyCodes: MutableList<Int> = ArrayList()
    @JvmField
    var current: Activity? = null

    init {
      keyCodes.add(KeyEvent.KEYCODE_MENU)
      keyCodes.add(KeyEvent.KEYCODE_DPAD_LEFT)
      keyCodes.add(KeyEvent.KEYCODE_DPAD_RIGHT)
      keyCodes.add(KeyEvent.KEYCODE_DPAD_DOWN)
      keyCodes.add(KeyEvent.KEYCODE_DPAD_UP)
    }

    @JvmField
    var serviceClass: Class<out PTTService> = PTTService::class.java

  }
}
