/*
 * Coordinates one native PTT core (pttp) for the Android app. initialize() builds the core, loads
 * the license, wires native event and settings listeners, copies native settings into
 * SharedPreferences, queues network tuning tasks and may auto-connect. destroy(wait) undoes these
 * steps in roughly reverse order and nulls the core under the shared companion lock. Nearly every
 * query goes through getPttp() and falls back to null, false, an empty value or a fixed default
 * when no core exists. Native setting callbacks land in applySetting, which writes and commits
 * preferences; preference changes rerun the matching executor task on the core; and numbered
 * events become the foreground status notification.
 */
package com.dornefen.ptt

import android.Manifest
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.attachment.FileLogger
import app.attachment.FirebaseLogger
import app.attachment.IssueReporter
import app.attachment.PttFiles
import app.attachment.ResourceHelper
import app.call.ForegroundNotification
import app.call.MessageNotifier
import app.click.ContactListCallable
import app.click.CpuDirFilter
import app.click.DataBearer
import app.click.SetJitterTask
import app.click.LocationProvider
import app.click.LocationUpdater
import app.click.LogDatabaseHelper
import app.click.SetMssTask
import app.click.SetMtuTask
import app.click.PttpResultCallable
import app.click.NativeHandle
import app.click.NetworkProfile
import app.click.PttAudioManager
import app.click.PttEventForwarder
import app.click.PttLicense
import app.click.PttPreferences
import app.click.PttpEventDispatcher
import app.click.QualitySettings
import app.click.RecordingPathUpdateTask
import app.click.ReconnectTimer
import app.click.ReportSendCallback
import app.click.ResourceHolder
import app.click.SettingsForwarder
import app.click.NativeRef
import app.click.SipConnectionCheckTask
import app.click.PttpCheckTask
import app.click.SipStatusTask
import app.click.TbcpRepeatUpdateTask
import app.click.SetSipTransportTask
import app.click.TtsInitListener
import app.click.UserListCallable
import app.click.VoiceRecordingUpdateTask
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.Iconics
import com.tigoptt.ptt.R
import app.elvelia.InstallationNotifier
import app.led.UpdateController
import app.mdm.MdmController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.status.AppStatus
import app.poc.PocBridge
import app.toast.ToastHelper
import app.common.BssidProvider
import java.io.File
import java.util.HashMap
import java.util.UUID
import kotlin.math.min

/**
 * Facade/Coordinator que encapsula la interacción con el backend PTTP nativo (pttp).
 * Gestiona el ciclo de vida del SDK, WakeLocks, preferencias, location, DataBearer,
 * Push To Talk (PTT) y el audio, todo ello desde la app Android.
 *
 * Implementa múltiples interfaces para recibir cambios de red, bearer, preferencias y settings.
 */
class PttpLib private constructor(@JvmField val context: Context) : SharedPreferences.OnSharedPreferenceChangeListener, DataBearer.DataBearerListener, SettingsForwarder.SettingsCallback {

    /**
     * Becomes true only as the last step of initialize() and false as the last step of destroy().
     * initialize() returns at once while it is true, so a second call does nothing until destroy()
     * has run.
     */
    @Volatile
    var started = false
    val device: UpdateController
    var notificationManager: NotificationManager? = null
    var statusNotifier: MessageNotifier? = null

    // local broadcasting
    var localBroadcast: LocalBroadcastManager? = null
    var cpuWakeLock: PowerManager.WakeLock? = null

    // Location update
    var locationProvider: LocationProvider? = null

    // Push To Talk
    var pttService: PTTService? = null
    /**
     * Created in initialize() and only taken through acquireWakeLock(); screenWakeHeld tracks
     * whether this class currently holds it.
     */
    var screenWakeLock: PowerManager.WakeLock? = null
    /**
     * Guards against a second acquire. Android wake locks are reference-counted by default, so
     * without this flag two acquires would need two releases before the lock let go.
     */
    var screenWakeHeld = false
    /**
     * Set in initialize() and cleared in destroy(). Both reads through getPttp() and the clear in
     * destroy() synchronize on the companion lock.
     */
    var pttpCore: pttp? = null
    var locationState: QualitySettings? = null
    var dataBearer: DataBearer? = null
    var callTracker: LogDatabaseHelper? = null
    var ready = false

    @Volatile
    @JvmField
    var destroyed = false
    val audioControl: PttAudioManager
    val preferences: PttPreferences
    val resourceLookup: ResourceHelper
    val appConfig: ResourceHolder
    val settingsListener: SettingsForwarder

    @JvmField
    var textToSpeech: TextToSpeech? = null
    @JvmField
    var mdmController: MdmController
    /**
     * The last event and call id shown by updateStatusNotification, used to drop repeats. The
     * starting values (1 and "---") only mean that the first real event will not match.
     */
    var currentCallId: String? = "---"
    var currentEvent = 1
    val reconnectTimer: CountDownTimer
    /**
     * Holds the text of the latest speak() request that uses the default voice. When the engine is
     * first created this text is not spoken by speak() itself; it stays here for TtsInitListener,
     * which receives this instance.
     */
    @JvmField
    var pendingSpeech = ""
    val eventVisitor: PttpEventVisitor
    val progressTracker: IssueReporter
    val eventHandler: PttEventForwarder
    val locationListener: LocationListener

    /**
     * Null both when no core exists and when the core returns no IM object.
     */
    fun getIm(): PttpIm? {
        val core = getPttp()
        return if (core != null) core.getIm() else null
    }

    /**
     * Shared audio, preference, config and device objects come from the application singleton's
     * getInstance(). The listener, dispatcher and forwarder objects are built around this
     * instance, and eventHandler wraps eventVisitor, so eventVisitor must be assigned before it.
     */
    init {
        device = DornefenPushToTalk.getInstance().device
        audioControl = DornefenPushToTalk.getInstance().pttAudioControl
        preferences = DornefenPushToTalk.getInstance().preferences
        val instance = DornefenPushToTalk.getInstance()
        resourceLookup = instance.pttConfig
        appConfig = instance.networkState
        settingsListener = SettingsForwarder(this)
        mdmController = MdmController.getInstance(context)
        reconnectTimer = ReconnectTimer(this, 30000, 30000)
        eventVisitor = PttpEventDispatcher(this)
        progressTracker = IssueReporter(context, ReportSendCallback(this))
        eventHandler = PttEventForwarder(eventVisitor)
        locationListener = LocationUpdater(this)
    }


    /**
     * Created lazily on the first broadcast and reused afterwards.
     */
    fun getBroadcastManager(): LocalBroadcastManager? {
        if (localBroadcast == null) {
            localBroadcast = LocalBroadcastManager.getInstance(context)
        }
        return localBroadcast
    }

    /**
     * Defaults to true when there is no core or reading key 65 throws. The exception is logged,
     * not propagated.
     */
    val isMetricSystem: Boolean
        get() {
            var metric = true
            try {
                val settings = settings
                if (settings != null) {
                    metric = settings.getBool(65)
                }
            } catch (e: Exception) {
                FileLogger.warn("PttpLib", "getMetricSystem error:" + e)
            }
            return metric
        }
    /**
     * Asks the core for its own contact and reads its URI. Returns "" both without a core and when
     * the URI is null.
     */
    val myContact: String
        get() {
            val core = getPttp() ?: return ""
            val myContactPtr = PttpModuleJNI.pttp_get_my_contact(
                NativeHandle.getCPtr(
                    core.handle
                )
            )
            val user = PttpUser(myContactPtr, true)
            val contact = user.getUri()
            return contact ?: ""
        }
    /**
     * A zero native pointer is mapped to null, so callers get null both without a core and without
     * an XDM service.
     */
    val xdmService: PttpXdmService?
        get() {
            val core = getPttp() ?: return null
            val cPtr = PttpModuleJNI.pttp_get_xdm_service(NativeHandle.getCPtr(core.handle))
            return if (cPtr != 0L) {
                PttpXdmService(cPtr, false)
            } else null
        }
    /**
     * Returns 3 unless native bool 72 is set and the "presence_support" preference is true. In
     * that case it returns native int 26, or 0 if the settings vanished between the two reads.
     */
    val presenceStatus: Int
        get() {
            val settings1 = settings
            return if (settings1 != null
                && settings1.getBool(72)
                && isPresenceSupported
            ) {
                val settings2 = settings
                if (settings2 != null) settings2.getInt(26) else 0
            } else {
                3
            }
        }
    val isPresenceSupported: Boolean
        get() = preferences.preferences.getBoolean("presence_support", false)
    /**
     * True only for a non-null, non-empty native string 30.
     */
    val isRcsConfigured: Boolean
        get() {
            val str = settings?.getString(30)
            return str != null && str.isNotEmpty()
        }

    /**
     * Builds a new wrapper on every read. It is null only when there is no core; a zero settings
     * pointer still yields a wrapper holding a null reference.
     */
    val settings: PttpSettings?
        get() {
            val core = getPttp() ?: return null
            val settingsPtr = PttpModuleJNI.pttp_get_settings(NativeHandle.getCPtr(core.handle))
            return PttpSettings(if (settingsPtr != 0L) NativeRef(settingsPtr) else null)
        }

    val location: Location?
        get() = locationProvider?.getLastLocation()

    /**
     * Synchronizes on the same companion lock that destroy() holds while it tears down and nulls
     * the core.
     */
    fun getPttp(): pttp? {
        synchronized(lock) {
            return pttpCore
        }
    }

    /**
     * False when there is no core; otherwise the native session list decides.
     */
    fun hasActiveCall(): Boolean {
        val core = getPttp() ?: return false
        val pttpSessions = core.getSessions()
        return PttpModuleJNI.PttpSessions_hasActiveCall(pttpSessions.cPtr, pttpSessions)
    }

    /**
     * Unlike the sibling checks below, which default to true, key 77 defaults to false when no
     * settings are available.
     */
    fun isSetting77Enabled(): Boolean {
        val settings = settings
        return if (settings != null) settings.getBool(77) else false
    }

    fun isSetting75Enabled(): Boolean {
        val settings = settings
        return if (settings != null) settings.getBool(75) else true
    }

    fun isSetting79Enabled(): Boolean {
        val settings = settings
        return if (settings != null) settings.getBool(79) else true
    }

    fun isSetting82Enabled(): Boolean {
        val settings = settings
        return if (settings != null) settings.getBool(82) else true
    }

    fun isSetting93Enabled(): Boolean {
        val settings = settings
        return if (settings != null) settings.getBool(93) else true
    }

    fun isSetting96Enabled(): Boolean {
        val settings = settings
        return if (settings != null) settings.getBool(96) else true
    }

    /**
     * Without a core every setting counts as blocked.
     */
    fun isSettingBlocked(i: Int): Boolean {
        val core = getPttp() ?: return true
        return PttpModuleJNI.pttp_is_setting_blocked(NativeHandle.getCPtr(core.handle), i)
    }

    fun isReady(): Boolean {
        return ready
    }

    fun callUser(user: PttpUser) {
        callUsers(listOf(user))
    }

    /**
     * Does nothing unless the SIP service reports connected and a session list exists. All users
     * go into one PttpUserList and are passed to a single native call, so they share one call
     * rather than getting one call each.
     */
    fun callUsers(users: List<PttpUser>) {

        if (!isSipConnected()) {
            return
        }

        val session = getPttp()?.getSessions() ?: return
        val calls = PttpUserList()
        for (user in users) {
            calls.add(user)
        }
        PttpModuleJNI.PttpSessions_call__SWIG_5(
            session.cPtr, session, calls.swigCPtr,
            calls
        )
    }

    /**
     * The native result must equal 1 to count as success. A missing core and any other result both
     * lead to the same error log and are not reported to the caller.
     */
    fun changeUser(user: String, un: String?) {
        val core = getPttp()
        var success = false
        if (core != null) {
            success =
                PttpModuleJNI.pttp_change_user(
                    NativeHandle.getCPtr(
                        core.handle
                    ), user, un
                ) == 1
        }
        if (!success) {
            FileLogger.error("PttpLib", "Could not change to user:$user")
        }
    }

    fun clearInstance() {
        instance = null
    }

    /** Phone call state from PTTService: 3 busy (ringing or off hook), anything else idle. */
    @JvmField
    val callStateHandler = CallStateHandler()

    /**
     * Forwards phone-call state to updateBusyState, which acts only on devices PocBridge supports.
     */
    inner class CallStateHandler {
        fun setCallState(state: Int) {
            updateBusyState(this@PttpLib, state)
        }
    }

    fun hasUser(user: String): Boolean = hasContact(user)

    fun hasRcsConfigured(): Boolean = isRcsConfigured

    fun isChatEnabled(): Boolean = isSetting79Enabled()

    fun isParticipantListEnabled(): Boolean = isSetting96Enabled()

    fun isServerConnected(): Boolean = isSipConnected()

    /** The user cancels a connection in progress. */
    fun cancelConnect() {
        disconnect()
    }

    /** Running false (exit) disconnects from the server; the service stops when the activity finishes. */
    fun setRunning(running: Boolean) {
        if (!running) {
            disconnect()
        }
    }

    /** A new provider is made, e.g. after the network or the location providers changed. */
    fun restartLocation() {
        // startLocation() creates a provider only while locationProvider is null, so the old
        // provider must be stopped and cleared first or the restart would keep it.
        locationProvider?.stop()
        locationProvider = null
        startLocation()
    }


    /**
     * A zero native pointer means the contact does not exist and is returned as null.
     */
    fun findUser(user: String): PttpUser? {
        val core = getPttp() ?: return null
        val cPtr = PttpModuleJNI.pttp_find_contact(NativeHandle.getCPtr(core.handle), user)
        return if (cPtr != 0L) PttpUser(cPtr, true) else null
    }

    /**
     * Acquires only on the off-to-on change of screenWakeHeld, so repeated calls from the
     * KEEPWAKEUPSCREEN preference and from setting 40 leave a single hold.
     */
    fun acquireWakeLock() {
        if (!screenWakeHeld) {
            FileLogger.debug("PttpLib", "PTTServices: Wake up -> ON")
            screenWakeHeld = true
            screenWakeLock?.acquire()
        }
    }

    /**
     * Logs native strings 11, 30 and 9 as crash-report keys; each is null when there are no
     * settings.
     */
    fun logServiceDomains() {
        FirebaseLogger.logCustomKey("XDMS", settings?.getString(11))
        FirebaseLogger.logCustomKey("RCS", settings?.getString(30))
        FirebaseLogger.logCustomKey("SIP", settings?.getString(9))
    }

    /**
     * Returns at once while started is true. The steps depend on their order: the settings path
     * must be set before the core exists, the core must exist before the settings, license and
     * listeners are used, native values are copied into preferences before the tuning tasks read
     * those preferences, and auto-connect runs only after the DataBearer receiver is registered.
     */
    fun initialize() {
        if (started) {
            return
        }
        pttService = PTTService.instance
        FileLogger.init(context)
        Iconics.init(context)
        Iconics.registerFont(CommunityMaterial())
        // Removes any existing "sqldrivers" entry under the app data dir and replaces it with a
        // symbolic link to the native library dir. If the shell command throws, the failure is
        // logged and startup continues.
        val dataDir = File(context.applicationInfo.dataDir)
        val db = File(dataDir.toString() + "/" + "sqldrivers")
        FileLogger.verbose("PttpLib", "deleting:" + db.absolutePath)
        db.delete()
        val libDir = File(context.applicationInfo.nativeLibraryDir)
        // Enlaza la carpeta sqldrivers con las librerías nativas
        try {
            FileLogger.verbose(
                "PttpLib",
                "trying to link:ln -s " + libDir.absoluteFile + " " + db.absoluteFile
            )
            Runtime.getRuntime().exec("ln -s " + libDir.absoluteFile + " " + db.absoluteFile)
                .waitFor()
            FileLogger.verbose("PttpLib", "link succesful")
        } catch (e: Exception) {
            FileLogger.error(
                "PttpLib",
                "Could not create symbolic link: " + libDir.absolutePath + " -> " + db.absolutePath
            )
        }

        PttpModuleJNI.pttp_set_temporary_folder(context.cacheDir.absolutePath)

        PttLicense.loadLicense(context)

        // On API 17 and later the runtime processor count is used. Older versions count the
        // entries accepted by CpuDirFilter under /sys/devices/system/cpu, and use 1 when the
        // listing is null or throws.
        val processorCount: Int
        processorCount = if (Build.VERSION.SDK_INT >= 17) {
            Runtime.getRuntime().availableProcessors()
        } else {
            try {
                val dir = File("/sys/devices/system/cpu/")
                val files = dir.listFiles(CpuDirFilter())
                if (files != null) files.size else 1
            } catch (e: Exception) {
                1
            }
        }
        // Leaves one processor free once there are more than two. For example 8 gives 7, 2 gives
        // 2, 1 gives 1, and 0 or a negative count gives 1.
        val cores: Int = if (processorCount <= 0) {
            1
        } else {
            if (processorCount <= 2) processorCount else processorCount - 1
        }
        PttpModuleJNI.pttp_set_num_cores(cores)
        val separator = File.separator
        val libpttpFile = context.filesDir.absolutePath + separator + "libpttp.ini"
        // Points the native settings store at libpttp.ini in filesDir. This happens before the
        // core is constructed on the next line.
        pttp.pttp_init_settings_path(libpttpFile)


        // The core is built around the shared audio engine, and the same core is handed back to
        // audioControl as its session below.
        pttpCore = pttp(audioControl.audioEngine)

        // If no license is loaded, or it is not valid for these settings, settings are not initialized
        // from the license. Startup still continues.
        if (PttLicense.getInstance() != null) {
            // Native settings are initialized from the license only when a license is loaded, the
            // settings exist and validateLicense returns VALID. Every other case is logged and
            // startup continues.
            val cached = DornefenPushToTalk.getInstance().mdmPolicy

            val licenseSettings = settings
            if (licenseSettings != null) {
                PttLicense.loadLicenseSettings(licenseSettings, cached)
                val result = PttLicense.validateLicense(context)
                if (result != PttLicense.LicenseStatus.VALID) {
                    FileLogger.error("PttpLib", "Failed to init ptt settings because license not valid")
                } else {
                    val settings1 = settings
                    if (settings1 != null) {
                        val license = PttLicense.getInstance()
                        PttpModuleJNI.PttpSettings_initFromLicense(
                            settings1.swigCPtr,
                            settings1,
                            license?.swigCPtr ?: 0L,
                            license
                        )
                    }
                }
            } else {
                FileLogger.error("PttpLib", "Get settings failed, this never should happens")
            }
        } else {
            FileLogger.error("PttpLib", "Failed to init ptt settings because license not loaded")
        }

        // getPttp() is read again for each step instead of reusing one reference. Each step is
        // skipped if the core is missing.
        val sessionCore = getPttp()
        if (sessionCore != null) {
            audioControl.pttSession = sessionCore
        }

        // Registers eventHandler, which wraps the PttpEventDispatcher, as the native event sink.
        // destroy() replaces it with a null handler before the core is dropped.
        val handlerCore = getPttp()
        if (handlerCore != null) {
            val eventHandler = eventHandler
            PttpModuleJNI.pttp_set_event_handler(
                NativeHandle.getCPtr(
                    handlerCore.handle
                ), PttpEventHandler.getCPtr(eventHandler), eventHandler
            )
        }

        // Registers settingsListener, whose callbacks arrive in onSettingChanged. destroy()
        // removes the same listener.
        val listenerSettings = settings
        if (listenerSettings != null) {
            PttpModuleJNI.PttpSettings_addListener(
                listenerSettings.swigCPtr, listenerSettings, 120,
                PttpSettingsListener.getCPtr(settingsListener), settingsListener
            )
        }

        // Both the enabled-state change and the start callback lead to restartLocation(), which
        // drops any existing provider before building a new one.
        this.locationState = QualitySettings(settings)
        // The Location settings screen tells of a changed sharing switch or quality: location restarts with it.
        this.locationState?.listeners?.add(object : QualitySettings.QualityListener {
            override fun onStateChanged(isEnabled: Boolean) = restartLocation()
            override fun onStart() = restartLocation()
        })

        // Preference edits from then on reach onSharedPreferenceChanged, which reruns the matching
        // core task.
        preferences.preferences.registerOnSharedPreferenceChangeListener(this)

        // The screen wake lock is only created here; it is held only when KEEPWAKEUPSCREEN or
        // setting 40 asks for it.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        screenWakeLock = powerManager?.newWakeLock(26, "PttpLib:Screen")

        val absolutePath = context.filesDir.absolutePath
        val settings1 = settings
        if (settings1 != null) {
            // When external storage is mounted, native string 91 is set to an "OTA" folder, with a
            // trailing separator, under the external files dir, or under filesDir if that dir is
            // null. Both folders are created if missing.
            if (PttFiles.isExternalStorageMounted()) {
                val extDir = context.getExternalFilesDir(null) ?: context.filesDir
                if (!extDir.exists()) {
                    extDir.mkdirs()
                }
                val otaDir = File(extDir, "OTA")
                if (!otaDir.exists()) {
                    otaDir.mkdirs()
                }
                val otaPath = otaDir.absolutePath + separator
                PttpModuleJNI.PttpSettings_setString(
                    settings1.swigCPtr, settings1, 91, otaPath
                )
            }

            // Native bool 4 is forced to true on every start, whatever value was saved.
            PttpModuleJNI.PttpSettings_setBool(
                settings1.swigCPtr,
                settings1,
                4,
                true
            )
            // On API 29 and later, an instance id in key 7 that equals one known UUID is
            // overwritten. An unparsable key 7 throws IllegalArgumentException, which is swallowed
            // and the value kept.
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    val id = UUID.fromString(settings1.getString(7) ?: "")
                    // Reinicia un Instance ID conocido como corrupto
                    if (UUID.fromString("3da77828-8c02-3884-83b2-076012bdd6ee") == id) {
                        FileLogger.info("PttpLib", "Detected corrupted Instance ID. Resetting")
                        PttpModuleJNI.PttpSettings_setString(
                            settings1.swigCPtr,
                            settings1,
                            7,
                            "{00000000-0000-0000-0000-000000000000}"
                        )
                    }
                } catch (e: IllegalArgumentException) {
                }
            }
            // Key 10 is refreshed from buildUserAgent on each start, so the OS release and device
            // fields follow the current build.
            PttpModuleJNI.PttpSettings_setString(
                settings1.swigCPtr, settings1, 10,
                buildUserAgent
            )
            // Keys 12 and 14 both receive filesDir joined with the current value of key 22, e.g.
            // "<filesDir>/user1". The two keys therefore always start out equal.
            val sb2 = absolutePath + "/" + settings1.getVariant(22).toString()
            PttpModuleJNI.PttpSettings_setString(
                settings1.swigCPtr, settings1, 12, sb2
            )
            val sb3 = absolutePath + "/" + settings1.getVariant(22).toString()
            PttpModuleJNI.PttpSettings_setString(
                settings1.swigCPtr, settings1, 14,
                sb3
            )
            // Copies these native values into SharedPreferences or into the audio stack through
            // applySetting. Keys that fall into applySetting's empty branches, such as 14, 19 and
            // 20, change nothing; each call commits.
            syncSetting(23)
            syncSetting(2)
            syncSetting(3)
            syncSetting(5)
            syncSetting(8)
            syncSetting(9)
            syncSetting(11)
            syncSetting(14)
            syncSetting(19)
            syncSetting(20)
            syncSetting(27)
            syncSetting(26)
            syncSetting(31)
            syncSetting(39)
            syncSetting(40)
            syncSetting(41)
            syncSetting(114)
            syncSetting(42)
            syncSetting(43)
            syncSetting(46)
            syncSetting(60)
            preferences.commitPreferences()
        }

        // Pushes the timer, MTU, MSS, NAT, jitter, SIP transport, TBCP and SIP port values from
        // preferences into the core through its executor. onSharedPreferenceChanged reruns the
        // same tasks when one of these preferences later changes.
        val core = getPttp()
        if (core != null) {
            core.setTimersAsync(
                preferences.t10,
                preferences.t10MaxTry,
                preferences.t11,
                preferences.t11MaxTry,
                preferences.t13
            )
            val mtu = preferences.mtu
            core.runOnExecutor(SetMtuTask(core, mtu), false)
            val mss = preferences.mss
            core.runOnExecutor(SetMssTask(core, mss), false)
            val natDetection = preferences.natDetection
            core.runOnExecutor(PttpResultCallable(core, natDetection), false)
            val jitter = preferences.jitter
            core.runOnExecutor(SetJitterTask(core, jitter), false)
            val transport = preferences.preferences.getInt("sip_transport", -1)
            core.runOnExecutor(SetSipTransportTask(core, transport), false)
            val padding = preferences.tbRequestPadding
            val repeat = preferences.tbcpRepeat
            core.runOnExecutor(TbcpRepeatUpdateTask(core, padding, repeat), false)
            val sipPort = preferences.preferences.getInt("sip_port", 0)
            core.runOnExecutor(PttpCheckTask(core, sipPort), false)
            // Recording and media folders are set up only with external storage. Otherwise the
            // recording path is set to "" and voice recording is turned off.
            if (PttFiles.isExternalStorageMounted()) {
                val actualPath = PttFiles.getMediaDir("PTT Recordings", context).absolutePath
                FileLogger.debug("PttpLib", "Path to storage audio files: $actualPath")
                core.runOnExecutor(RecordingPathUpdateTask(core, actualPath), false)
                val enabled =
                    preferences.preferences.getBoolean("VoiceRecording", true)
                core.runOnExecutor(VoiceRecordingUpdateTask(core, enabled), false)
                core.addWatchFolder(PttFiles.getImagesDirPath(context))
                core.addWatchFolder(PttFiles.getVideosDirPath(context))
                val ctx = context
                val hasPermission = if (Build.VERSION.SDK_INT < 23) {
                    true
                } else {
                    ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
                }
                // Runs only with the storage permission (assumed before API 23) and an existing
                // legacy storage dir. Each legacy media folder that exists is added as a watch
                // folder.
                if (hasPermission && PttFiles.getLegacyStorageDir().exists()) {
                    val recordingsDir = PttFiles.findMediaFile("PTT Recordings")
                    val hasOldRecordingsDir: Boolean
                    // The three flags chain, so the legacy storage dir is deleted only when none
                    // of the three folders (recordings, images, videos) exists. If any one of them
                    // is found, the tree is kept.
                    hasOldRecordingsDir = if (recordingsDir != null) {
                        core.addWatchFolder(recordingsDir.absolutePath)
                        false
                    } else {
                        true
                    }
                    val imagesDir = PttFiles.findMediaFile("PTT Images")
                    val hasOldImagesDir: Boolean
                    hasOldImagesDir = if (imagesDir != null) {
                        core.addWatchFolder(imagesDir.absolutePath)
                        false
                    } else {
                        hasOldRecordingsDir
                    }
                    val videosDir = PttFiles.findMediaFile("PTT Videos")
                    val hasOldVideosDir: Boolean
                    hasOldVideosDir = if (videosDir != null) {
                        core.addWatchFolder(videosDir.absolutePath)
                        false
                    } else {
                        hasOldImagesDir
                    }
                    if (hasOldVideosDir) {
                        PttFiles.deleteRecursively(PttFiles.getLegacyStorageDir())
                    }
                }
                // The same rule applies to the app-private folders: the "Media" dir under the
                // external files dir, or under filesDir when that is null, is deleted only when
                // all three folders are missing.
                val recordingsDir = PttFiles.findPrivateMediaFile("PTT Recordings", context)
                val hasOldRecordings: Boolean
                hasOldRecordings = if (recordingsDir != null) {
                    core.addWatchFolder(recordingsDir.absolutePath)
                    false
                } else {
                    true
                }
                val imagesDir = PttFiles.findPrivateMediaFile("PTT Images", context)
                val hasOldImages: Boolean
                hasOldImages = if (imagesDir != null) {
                    core.addWatchFolder(imagesDir.absolutePath)
                    false
                } else {
                    hasOldRecordings
                }
                val videosDir = PttFiles.findPrivateMediaFile("PTT Videos", context)
                val hasOldVideos: Boolean
                hasOldVideos = if (videosDir != null) {
                    core.addWatchFolder(videosDir.absolutePath)
                    false
                } else {
                    hasOldImages
                }
                if (hasOldVideos) {
                    val extDir = context.let {
                        it.getExternalFilesDir(null) ?: it.filesDir
                    }
                    PttFiles.deleteRecursively(File(extDir, "Media"))
                }
            } else {
                FileLogger.warn("PttpLib", "External storage unavailable")
                core.runOnExecutor(RecordingPathUpdateTask(core, ""), false)
                core.runOnExecutor(VoiceRecordingUpdateTask(core, false), false)
            }
        }

        logServiceDomains()
        val isKeepWakeScreen =
            preferences.preferences.getBoolean("KEEPWAKEUPSCREEN", false)
        // Defaults to false, so the screen wake lock is taken at startup only when the preference
        // was set explicitly.
        if (isKeepWakeScreen) {
            acquireWakeLock()
        }
        FileLogger.info("PttpLib", "PttpLib starting")
        callTracker = LogDatabaseHelper(context)
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        statusNotifier = MessageNotifier()
        // The bearer reports back through the DataBearerListener overrides below. destroy()
        // unregisters this receiver and restores the saved Wi-Fi and APN.
        val bearer = DataBearer(context, this, NetworkProfile(context, 2, "Any", 0))
        dataBearer = bearer
        context.registerReceiver(bearer, DataBearer.intentFilter)

        // Sends a model-specific broadcast on one device model only.
        if ("M8_LTE" == Build.MODEL) {
            val closeIntent = Intent()
            closeIntent.action = "com.dfl.f034.keyServicec.close"
            context.sendBroadcast(closeIntent)
        }
        // Reads the user (key 22) and password (key 6) from the native settings. Empty values are
        // logged, but they do not stop startup.
        val username = settings?.getString(22)
        val password = settings?.getString(6)
        if (username == null || username.isEmpty()) {
            FileLogger.info("PttpLib", "Username is empty in libpttp")
        }
        if (password == null || password.isEmpty()) {
            FileLogger.info("PttpLib", "Password is empty in libpttp")
        }

        // First auto-connect path: native user and password are both non-empty and native bool 31
        // is set. The app is brought forward, and connect() runs only if INTERNET and RECORD_AUDIO
        // are granted.
        if (username != null && username.isNotEmpty() &&
                password != null && password.isNotEmpty() &&
                settings?.getBool(31) == true
            ) {
                FileLogger.info("PttpLib", "User $username autoconnecting...")
                bringToForeground()
                val perms = arrayOf(
                    Manifest.permission.INTERNET,
                    Manifest.permission.RECORD_AUDIO
                )
                // On API 23 and later the first missing permission is logged and stops the
                // connect. Older versions are treated as granted.
                val hasPermission = if (Build.VERSION.SDK_INT >= 23) {
                    perms.firstOrNull {
                        context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
                    }?.let {
                        FileLogger.debug("PermissionsHelper", "hasPermissions: no permissions for $it")
                        false
                    } ?: true
                } else {
                    true
                }
                if (hasPermission) {

                    connect()
                }
            } else {
                // Second path: the credentials exist only in preferences. With AUTOCONNECT
                // (default true), changeUser loads them into the core and then the same
                // permission-gated connect follows. Missing credentials with AUTOCONNECT on are
                // logged as a failed auto-connect.
                val userName = preferences.userName
                if (userName.isNotEmpty()) {
                    val password2 = preferences.password
                    if (password2.isNotEmpty()) {
                        val isAutoconnect =
                            preferences.preferences.getBoolean("AUTOCONNECT", true)
                        if (isAutoconnect) {
                            FileLogger.warn(
                                "PttpLib",
                                "User " + preferences.userName + " only available in preferences. Recreating pttp"
                            )
                            val userNamePrefs = preferences.userName
                            changeUser(userNamePrefs, preferences.password)
                            getPttp()
                            bringToForeground()
                            val perms2 = arrayOf(
                                Manifest.permission.INTERNET,
                                Manifest.permission.RECORD_AUDIO
                            )
                            val hasPermission2 = if (Build.VERSION.SDK_INT >= 23) {
                                perms2.firstOrNull {
                                    context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
                                }?.let {
                                    FileLogger.debug("PermissionsHelper", "hasPermissions: no permissions for $it")
                                    false
                                } ?: true
                            } else {
                                true
                            }
                            if (hasPermission2) {
                                connect()
                            }
                        } else {
                            val isAutoconnectCheck =
                                preferences.preferences.getBoolean("AUTOCONNECT", true)
                            if (isAutoconnectCheck) {
                                val isEmpty = preferences.preferences.all.isEmpty()
                                FileLogger.error(
                                    "PttpLib",
                                    "autoconnect failed, android empty $isEmpty"
                                )
                            }
                        }
                    } else {
                        val isAutoconnectFb =
                            preferences.preferences.getBoolean("AUTOCONNECT", true)
                        if (isAutoconnectFb) {
                            val isEmpty = preferences.preferences.all.isEmpty()
                            FileLogger.error(
                                "PttpLib",
                                "autoconnect failed, android empty $isEmpty"
                            )
                        }
                    }
                } else {
                    val isAutoconnectFb =
                        preferences.preferences.getBoolean("AUTOCONNECT", true)
                    if (isAutoconnectFb) {
                        val isEmpty = preferences.preferences.all.isEmpty()
                        FileLogger.error("PttpLib", "autoconnect failed, android empty $isEmpty")
                    }
                }
            }
            // EventBus delivers ProvidersChanged and ReplayEvent to the @Subscribe methods below.
            // destroy() unregisters this instance.
            logServiceDomains()
            EventBus.getDefault().register(this)
            AppStatus.getDeviceType(context)

            // The app comes to the foreground when the device auto-installs updates or PocBridge
            // supports the device. PocBridge is initialized only on supported devices.
            if (device.isAutoInstall || PocBridge.isSupportedDevice(context)) {
                bringToForeground()
            }
            if (PocBridge.isSupportedDevice(context)) {
                PocBridge.init(context)
            }
            // The MDM controller is started and given the current core before its worker is
            // scheduled; destroy() stops both.
            mdmController.start()
            mdmController.ptt = getPttp()
            FileLogger.info("MDMController", "start worker")
            mdmController.workScheduler.startWorker()
            device.configure(context)
            // Set only after every step above has run, so an exception earlier leaves started
            // false and a later initialize() runs the whole sequence again.
            started = true
    }

    /**
     * Runs only when native bool 87 is set. Device auto-download and auto-install go into keys 88
     * and 89 before the native OTA check. Any exception, including a missing package name, is
     * logged and not rethrown.
     */
    fun checkForUpdates(search: Boolean) {
        val settings = settings
        if (settings != null) {
            if (settings.getBool(87)) {
                try {
                    val updateSettings = device.settings
                    val settings1 = this.settings
                    if (settings1 != null) {
                        PttpModuleJNI.PttpSettings_setBool(
                            settings1.swigCPtr, settings1,
                            88, updateSettings.autoDownload
                        )
                    }
                    val settings2 = this.settings
                    if (settings2 != null) {
                        PttpModuleJNI.PttpSettings_setBool(
                            settings2.swigCPtr, settings2,
                            89, updateSettings.autoInstall
                        )
                    }
                    // The installed versionName is passed to the native check together with a
                    // fixed OS name, a fixed brand string and the search flag.
                    val versionName = context.packageManager.getPackageInfo(
                        context.packageName, 0
                    ).versionName
                    FileLogger.info(
                        "PttpLib", "Cheking for OTA updates with os=android brand=nimbus version=$versionName"
                    )
                    val core = getPttp()
                    if (core != null) {
                        PttpModuleJNI.pttp_ota_check_for_updates(
                            NativeHandle.getCPtr(
                                core.handle
                            ), "android", versionName, "nimbus", search
                        )
                    }
                } catch (e: Exception) {
                    FileLogger.log(Log.ERROR, "PttpLib", "checkForUpdates:e:", e)
                }
            }
        }
    }

    /**
     * A missing APK is logged and skipped. An existing one goes to device.startUpdate, and any
     * exception is logged.
     */
    fun installApk(path: String) {
        try {
            val file = File(path)
            if (!file.exists()) {
                FileLogger.error(
                    "PttpLib", "Downloaded OTA update APK file not found at $path"
                )
                return
            }
            FileLogger.info(
                "PttpLib", "Installing apk at $path received from OTA server"
            )
            device.startUpdate(path)
        } catch (e: Exception) {
            FileLogger.log(Log.ERROR, "PttpLib", "installApk:e:" + e.message, e)
        }
    }

    /**
     * Builds a FAILED install notification whose text embeds reason; the last argument is an empty
     * string.
     */
    fun showInstallFailed(reason: String) {
        val notifier = InstallationNotifier(context)
        val title = context.getString(R.string.MessagesNotification_Install_Failed_Title)
        val text = context.getString(R.string.MessagesNotification_Install_Failed_Text, reason)
        notifier.showInstallNotification(
            title, text, InstallationNotifier.InstallState.FAILED, ""
        )
    }

    /**
     * While sending with attempts above zero, percentage = lastStatus * 100 / attempts in integer
     * math (3 of 4 gives 75). Otherwise the stored progress is reused. A null listener sends the
     * stored progress to the tracker's own callback instead.
     */
    fun updateProgress(listener: IssueReporter.ReportListener?) {
        progressTracker.setListener(listener)
        var percentage: Int
        if (progressTracker.isSending() && progressTracker.getAttempts() > 0) {
            val progress = progressTracker.getLastStatus()
            val attempts = progressTracker.getAttempts()
            percentage = progress * 100 / attempts
        } else {
            percentage = progressTracker.getProgress()
        }
        progressTracker.setProgress(percentage)
        if (listener == null) {
            progressTracker.callback.onProgress(progressTracker.getProgress())
        } else {
            listener.onProgress(percentage)
        }
    }

    /**
     * Providers changed: this calls startLocation, which only creates a provider when none exists,
     * so an existing provider is kept. restartLocation is the call that replaces it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LocationReceiver.ProvidersChanged) {
        startLocation(context, locationListener, locationState)
    }

    fun hasGroup(group: String): Boolean {
        val core = getPttp() ?: return false
        return PttpModuleJNI.pttp_has_group(NativeHandle.getCPtr(core.handle), group)
    }

    fun hasContact(contact: String): Boolean {
        val core = getPttp() ?: return false
        return PttpModuleJNI.pttp_has_contact(NativeHandle.getCPtr(core.handle), contact)
    }

    /**
     * False whenever there is no core or no SIP service. Calls, PTT and the SIP checks below all
     * start with this test.
     */
    fun isSipConnected(): Boolean {
        val sipService = getSipService()
        return sipService != null && PttpModuleJNI.PttpSipService_isConnected(
            sipService.swigCPtr,
            sipService
        )
    }

    /**
     * Returns false without touching the executor unless SIP is connected. Otherwise the result of
     * SipConnectionCheckTask run on the core's executor is returned.
     */
    fun checkSipAvailable(): Boolean {
        var result = false
        if (isSipConnected()) {
            val core = getPttp()
            if (core != null) {
                result = core.runOnExecutor(SipConnectionCheckTask(core), false)
            }
        }
        return result
    }

    fun checkSipStatus(): Boolean {
        var result = false
        if (isSipConnected()) {
            val core = getPttp()
            if (core != null) {
                result = core.runOnExecutor(SipStatusTask(core), false)
            }
        }
        return result
    }

    /**
     * Replay event: audio recording starts on the active call, and nothing happens when there is
     * no core.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPttLastAudioEvent(event: PttReplayButtonReceiver.ReplayEvent) {
        val call = getActiveCall()
        if (call != null) {
            audioControl.startRecording(call)
        }
    }

    /**
     * The BSSID is refreshed only while the SIP service waits for a network. The switch is always
     * forwarded to the SIP service when one exists.
     */
    override fun onNetworkSwitched() {
        val sipService = getSipService()
        if (sipService != null && PttpModuleJNI.PttpSipService_isWaitingForNetworkConnection(
                sipService.swigCPtr, sipService
            )
        ) {
            updateLocationBssid()
        }
        val sipServiceAfter = getSipService()
        if (sipServiceAfter != null) {
            PttpModuleJNI.PttpSipService_onNetworkConnectionSwitched(
                sipServiceAfter.swigCPtr, sipServiceAfter
            )
        }
    }

    /**
     * The BSSID is refreshed while SIP is connected or connecting; nothing is forwarded to the
     * native side.
     */
    override fun onWifiSwitched() {
        FileLogger.verbose("PttpLib", "onWifiSwitched")
        val sipService = getSipService()
        if (sipService != null && PttpModuleJNI.PttpSipService_isConnectedOrConnecting(
                sipService.swigCPtr,
                sipService
            )
        ) {
            updateLocationBssid()
        }
    }

    /**
     * The BEARER_CONNECTED broadcast and BSSID update happen only while SIP is waiting for a
     * network. The gained connection is always reported to SIP afterwards.
     */
    override fun onBearerConnected() {
        FirebaseLogger.logCustomKey("Bearer", dataBearer?.bearer.toString())
        val sipService = getSipService()
        if (sipService != null &&
            PttpModuleJNI.PttpSipService_isWaitingForNetworkConnection(
                sipService.swigCPtr,
                sipService
            )
        ) {
            broadcastBearerState("BEARER_CONNECTED", "", "", "")
            updateLocationBssid()
        }
        val sipServiceAfter = getSipService()
        if (sipServiceAfter != null) {
            PttpModuleJNI.PttpSipService_onNetworkConnectionGained(
                sipServiceAfter.swigCPtr,
                sipServiceAfter
            )
        }
    }

    /**
     * Native settings callback: the new value is applied and committed to preferences, then the UI
     * is told to refresh. oldValue is not used.
     */
    override fun onSettingChanged(key: Int, value: PttpVariant, oldValue: PttpVariant) {
        applySetting(key, value)
        sendUiUpdate()
    }

    /**
     * SIP is told the connection was lost before the BEARER_WAITING broadcast and the disconnected
     * status (event 2).
     */
    override fun onBearerLost() {
        val sipService: PttpSipService? = getSipService()
        if (sipService != null) {
            PttpModuleJNI.PttpSipService_onNetworkConnectionLost(
                sipService.swigCPtr,
                sipService
            )
        }
        broadcastBearerState("BEARER_WAITING", "", "", "")
        notifyEvent(2)
    }

    /**
     * Nothing is applied without a core. Each handled key rebuilds its value from preferences and
     * reruns the same task initialize() queued. The bearer keys replace the bearer profile, and
     * unknown keys are only logged.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        FileLogger.info("PttpLib", "Preference changed: $key")
        val core = getPttp() ?: return
        if ("bearer_name" == key || "bearer_type" == key) {
            val bearer = dataBearer
            if (bearer != null) {
                bearer.bearer = NetworkProfile(context, 2, "Any", 0)
            }
        } else if ("jitter" == key) {
            val jitter = preferences.jitter
            core.runOnExecutor(SetJitterTask(core, jitter), false)
        } else if ("mss" == key) {
            val mss = preferences.mss
            core.runOnExecutor(SetMssTask(core, mss), false)
        } else if ("mtu" == key) {
            val mtu = preferences.mtu
            core.runOnExecutor(SetMtuTask(core, mtu), false)
        } else if ("nat_detection" == key) {
            val natDetection = preferences.natDetection
            core.runOnExecutor(PttpResultCallable(core, natDetection), false)
        } else if ("tb_request_padding" == key || "tbcp_repeat" == key) {
            val padding = preferences.tbRequestPadding
            val repeat = preferences.tbcpRepeat
            core.runOnExecutor(TbcpRepeatUpdateTask(core, padding, repeat), false)
        } else if ("t10" == key || "t10_max_try" == key || "t11" == key || "t11_max_try" == key || "t13" == key) {
            core.setTimersAsync(
                preferences.t10,
                preferences.t10MaxTry,
                preferences.t11,
                preferences.t11MaxTry,
                preferences.t13
            )
        }
    }

    /**
     * Wraps whatever pointer the native lookup returns. With a core this never returns null, so a
     * missing call shows up only inside the wrapper.
     */
    fun getCallForContact(sip_uri: String): PttpCall? {
        val contact = PttpContact(sip_uri)
        val core = getPttp() ?: return null
        return PttpCall(
            PttpModuleJNI.pttp_sessions_get_call_for_contact(
                NativeHandle.getCPtr(core.handle),
                PttpContact.getCPtr(contact),
                contact
            ), true
        )
    }

    /**
     * Empty list when there is no core, never null.
     */
    val calls: List<PttpCall>
        get() {
            val core = getPttp()
            val list: List<PttpCall>?
            if (core == null) {
                list = null
            } else {
                list = PttpCallList(
                    PttpModuleJNI.pttp_sessions_get_calls(NativeHandle.getCPtr(core.handle)), true
                ) as List<PttpCall>
            }
            return list ?: emptyList()
        }

    /**
     * Like getCallForContact, this returns a wrapper rather than null when no call is active, as
     * long as a core exists.
     */
    fun getActiveCall(): PttpCall? {
        val core = getPttp() ?: return null
        val pttpSessions = core.getSessions()
        return PttpCall(PttpModuleJNI.PttpSessions_getActiveCall(pttpSessions.cPtr, pttpSessions), true)
    }

    fun sendLocalBroadcast(intent: Intent) {
        FileLogger.debug("PttpLib", "Sending local broadcast: intent=$intent")
        val bm = getBroadcastManager()
        bm?.sendBroadcast(intent)
    }

    /**
     * Starts PTTActivity in a new task only when the app is not already in the foreground.
     */
    fun bringToForeground() {
        FileLogger.debug("PttpLib", "set foreground...")
        if (!AppStatus.isInForeground(context)) {


            val intent = Intent(context, PTTActivity::class.java)

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)

        }
    }

    /**
     * Only with SIP connected. With calls present it reports, in this order: talking (8), the user
     * still holding the PTT button (log only), a call being played (7), no participants on a
     * type-0 call when key 93 is on (6), otherwise 5. Without calls it reports 4.
     */
    fun onPttPressed() {

        if (!isSipConnected()) {
            return
        }
        if (calls.isNotEmpty()) {
            val activeCall = getActiveCall()
            if (activeCall == null || !activeCall.isNull()) {
                val core = getPttp()
                if (core != null && PttpModuleJNI.pttp_active_call_is_talking(NativeHandle.getCPtr(core.handle))) {
                    updateStatusNotification(8, getActiveCall())
                    return
                }
                if (pttService?.floorHeld == true) {
                    FileLogger.info("PttpLib", "Incoming notification: User still pressing button")
                    return
                }
                val playedCore = getPttp()
                val callBeingPlayedId = if (playedCore != null) playedCore.getCallBeingPlayed().getId() else null
                if (callBeingPlayedId != null && callBeingPlayedId.isNotEmpty()) {
                    updateStatusNotification(7, getPttp()?.getCallBeingPlayed())
                    return
                }
                if (isSetting93Enabled() && getActiveCall()!!.getParticipants().isEmpty() && getActiveCall()!!.getType() == 0) {
                    updateStatusNotification(6, getActiveCall())
                    return
                }
                updateStatusNotification(5, getActiveCall())
                return
            }
        }
        notifyEvent(4)
    }

    /**
     * Runs ContactListCallable on the core's executor, with an empty list as the second argument.
     * The result is copied into a new ArrayList, so callers never get null.
     */
    fun getContacts(): List<PttpContact> {
        val core = getPttp()
        val result = core?.runOnExecutor(ContactListCallable(core), emptyList<PttpContact>()) as List<PttpContact>?
        val list = ArrayList(result ?: emptyList())
        return list
    }

    fun getUsers(): List<PttpUser> {
        val core = getPttp()
        val result = core?.runOnExecutor(UserListCallable(core), emptyList<PttpUser>()) as List<PttpUser>?
        val list = ArrayList(result ?: emptyList())
        return list
    }

    /**
     * Joins a fixed prefix, the OS release, MANUFACTURER-MODEL-PRODUCT with spaces replaced by
     * underscores, and os.arch. For example a maker "Maker X" becomes "Maker_X".
     */
    val buildUserAgent: String
        get() {
            val clear =
                "Android-nimbus Android/" + Build.VERSION.RELEASE + ' '
            val brand = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT
            val brandNew: String = brand.replace(' ', '_')
            return "$clear$brandNew-" + System.getProperty("os.arch")
        }

    /**
     * A zero native pointer means the group does not exist and is returned as null.
     */
    fun findGroup(group: String): PttpGroup? {
        val core = getPttp() ?: return null
        val cPtr = PttpModuleJNI.pttp_find_group(NativeHandle.getCPtr(core.handle), group)
        return if (cPtr != 0L) PttpGroup(cPtr, true) else null
    }

    /**
     * Like callUsers, this does nothing unless SIP is connected and a session list exists.
     */
    fun callGroup(group: PttpGroup) {
        if (!isSipConnected()) {
            return
        }
        val calls = getPttp()?.getSessions() ?: return
        PttpModuleJNI.PttpSessions_call__SWIG_1(
            calls.cPtr, calls, PttpGroup.getGroupPtr(group),
            group
        )
    }

    /**
     * Reads the current native value for one key and applies it as if it had just changed; without
     * settings nothing happens.
     */
    fun syncSetting(what: Int) {
        val settings = settings
        if (settings != null) {
            applySetting(what, settings.getVariant(what))
        }
    }

    /**
     * Turns one native setting into a preference write or an audio change. Every branch, the empty
     * ones included, ends in commitPreferences(), so each call writes preferences once.
     */
    fun applySetting(what: Int, value: PttpVariant) {
        when (what) {
            46 -> {
                val gain = value.getInt()
                // Gain is capped at 20 dB, so a value of 25 is applied as 20; lower values,
                // negatives included, pass through.
                audioControl.audioEngine.recorder.amplifier.gainDb = min(gain, 20)
            }

            60 -> {
                val enabled = value.getBool()
                audioControl.audioEngine.recorder.setEchoAndNoiseEnabled(enabled)
            }

            114 -> preferences.editor.putBoolean(
                "VoiceRecording",
                value.getBool()
            )

            // These keys are known but have no local effect. Listing them here keeps them from
            // reaching the "Unexpected setting" warning.
            0, 1, 4, 7, 10, 12 -> {
            }

            2 -> preferences.editor.putBoolean("IPAB", value.getBool())

            3 -> preferences.editor.putBoolean("ISB", value.getBool())

            5 -> preferences.editor.putString(
                "nickname",
                value.toString()
            )

            6 -> preferences.editor.putString(
                "password",
                value.toString()
            )

            8 -> preferences.editor.putInt(
                "sip_port",
                value.getInt()
            )

            9 -> preferences.editor.putString(
                "proxy_uri",
                value.toString()
            )

            11 -> preferences.editor.putString(
                "xdms_url",
                value.toString()
            )

            14, 19, 20, 21, 24 -> {
            }

            15 -> preferences.editor.putBoolean("FloorGrantedSound", value.getBool())

            16 -> preferences.editor.putBoolean("FloorReleaseSound", value.getBool())

            17 -> preferences.editor.putBoolean("FloorTakenSound", value.getBool())

            18 -> preferences.editor.putBoolean("FloorRevokeSound", value.getBool())

            // Besides the preference, the user name becomes the crash-report and analytics user id
            // when Firebase is enabled.
            22 -> {

                preferences.editor.putString("user_name", value.toString())

                val username = value.toString()
                if (AppStatus.isFirebaseEnabled()) {
                    FirebaseCrashlytics.getInstance().setUserId(username)
                    FirebaseLogger.analytics.setUserId(username)
                }
            }

            23 -> {
                preferences.editor.putString("user_domain", value.toString())
                FirebaseLogger.logCustomKey("Domain", value.toString())
            }

            26 -> preferences.editor.putInt("PRESENCE_STATUS", value.getInt())

            27 -> preferences.editor.putBoolean(
                "presence_support",
                value.getBool()
            )

            28, 29, 30, 32, 33, 34, 35, 36, 37 -> {
            }

            31 -> preferences.editor.putBoolean(
                "AUTOCONNECT",
                value.getBool()
            )

            38 -> preferences.editor.putInt(
                "sip_transport",
                value.getInt()
            )

            39 -> preferences.editor.putBoolean(
                "AUTOSTART",
                value.getBool()
            )

            // Key 40 both stores KEEPWAKEUPSCREEN and takes or drops the screen wake lock at once.
            40 -> {
                val screen = value.getBool()
                preferences.editor.putBoolean("KEEPWAKEUPSCREEN", screen)
                if (screen) {
                    acquireWakeLock()
                } else {
                    releaseWakeLock()
                }
            }

            41 -> preferences.editor.putBoolean(
                "BringToForeground",
                value.getBool()
            )

            42 -> preferences.editor.putBoolean(
                "PttButtonOnScreen",
                value.getBool()
            )

            43 -> audioControl.setMaxJitter(value.getInt())

            87, 88, 89, 90, 91 -> {
            }
            else -> FileLogger.warn("PttpLib", "Unexpected setting: key=$what")
        }
        preferences.commitPreferences()
    }

    /**
     * Local broadcasts only reach receivers inside this app.
     */
    fun sendUiUpdate() {
        val intent = Intent()
        intent.action = "UPDATE_UI"
        sendLocalBroadcast(intent)
    }

    /**
     * Sends a callback request for user through the IM service, and does nothing without a core or
     * IM.
     */
    fun requestCallback(user: PttpUser) {
        val im = getIm() ?: return

        val client = PttpCallbackRequest(PttpModuleJNI.new_PttpCallbackRequest__SWIG_1(PttpContact.getCPtr(user), user), true)
        PttpModuleJNI.PttpIm_send(im.cPtr, im, PttpMessage.getCPtr(client), client)
    }

    /**
     * The order matters: the MDM worker, EventBus and preference listener stop first, then the
     * native listeners and handler are detached under the lock before the core is dropped, and
     * audio, network state and notifications are released afterwards. wait=true lets the release
     * thread run for up to 2000 ms.
     */
    fun destroy(wait: Boolean) {
        FileLogger.info("PttpLib", "Destroying PttpLib")
        mdmController.stop()
        FileLogger.info("MDMController", "stop worker")
        mdmController.workScheduler.stopWorker()
        EventBus.getDefault().unregister(this)
        if (isSipConnected()) {
            FileLogger.error("PttpLib", "PttpLib being destroyed while still connected to PoC server")
        }
        preferences.preferences.unregisterOnSharedPreferenceChangeListener(this)
        releaseWakeLock()

        // Holding the companion lock here makes getPttp() callers on other threads wait until the
        // core reference has been cleared.
        synchronized(lock) {
            val settings = settings
            if (settings != null) {
                PttpModuleJNI.PttpSettings_removeListener(
                    settings.swigCPtr, settings,
                    PttpSettingsListener.getCPtr(this.settingsListener), this.settingsListener
                )
            }
            this.settingsListener.close()
            val handlerCore = getPttp()
            if (handlerCore != null) {
                PttpModuleJNI.pttp_set_event_handler(
                    NativeHandle.getCPtr(
                        handlerCore.handle
                    ), PttpEventHandler.getCPtr(null), null
                )
            }
            this.eventHandler.close()
            val listenerCore = getPttp()
            if (listenerCore != null) {
                listenerCore.listener = null
            }
            FileLogger.debug("PttpLib", "destroy: pttp: Unregistered listener")
            val executorCore = getPttp()
            // The executor is stopped at once with shutdownNow, and releaseThread is started
            // unless it is already alive. Both are skipped when the executor is already shut down.
            if (executorCore != null && !executorCore.executor.isShutdown) {
                executorCore.executor.shutdownNow()
                if (!executorCore.releaseThread.isAlive) {
                    executorCore.releaseThread.start()
                }
            }
            // The join waits at most 2000 ms, and any exception it throws is ignored. Without
            // wait, destroy continues right after starting the thread.
            if (wait) {
                val waitCore = getPttp()
                if (waitCore != null) {
                    try {
                        waitCore.releaseThread.join(2000)
                    } catch (e: Exception) {
                    }
                }
            }
            // From here on getPttp() returns null, so every query on this class falls back to its
            // no-core default.
            pttpCore = null
            FileLogger.debug("PttpLib", "destroy: pttp: Freed resources")
            FileLogger.debug("PttpLib", "destroy: pttp: Released reference")
        }

        // Synchronized on audioControl; a failure in any step is logged at INFO and the remaining
        // steps in the block are skipped.
        synchronized(audioControl) {
            try {
                audioControl.audioRecord.resetPlayer()
                audioControl.audioEngine.stop()
                audioControl.audioEngine.close()
            } catch (e2: Exception) {
                FileLogger.log(Log.INFO, "PttAudioControl", "onDestroy:e:", e2)
            }
        }
        // Releases the bearer's Wi-Fi lock. Any saved Wi-Fi network is enabled again, and a saved
        // APN is written back as the preferred APN; each restore shows a toast.
        val bearer = dataBearer
        if (bearer != null) {
            val wifiLock = bearer.wifiLock
            if (wifiLock != null) {
                wifiLock.release()
                bearer.wifiLock = null
            }
            val savedWifi = bearer.savedWifi
            if (savedWifi != null) {
                bearer.wifiManager.setWifiEnabled(true)
                bearer.wifiManager.enableNetwork(savedWifi.id, true)
                ToastHelper.show(
                    bearer.context,
                    bearer.context.getString(R.string.DataBearer_WifiON) + " " + savedWifi.name
                )
                bearer.savedWifi = null
            }
            val savedApn = bearer.savedApn
            if (savedApn != null) {
                val values = ContentValues()
                values.put("apn_id", savedApn.id)
                bearer.context.contentResolver.update(DataBearer.preferApnUri, values, null, null)
                ToastHelper.show(
                    bearer.context,
                    bearer.context.getString(R.string.DataBearer_CurrentAPN) + " " + savedApn.name
                )
                bearer.savedApn = null
            }
        }
        notificationManager?.cancelAll()
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is ignored.
        try {
            context.unregisterReceiver(dataBearer)
        } catch (e3: IllegalArgumentException) {
        }

        device.dismiss()
        FileLogger.info("PttpLib", "PttLib stopped")
        // Supported devices end in the IDLE intercom state. The master flag is set to true and
        // then false before PocBridge is released.
        if (PocBridge.isSupportedDevice(context)) {
            PocBridge.setIntercomStatus(PocBridge.IntercomStatus.IDLE)
            PocBridge.setMasterPoc(true)
            PocBridge.setMasterPoc(false)
            PocBridge.release()
        }

        locationProvider?.stop()
        locationProvider = null

        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
        pttService = null
        started = false
    }

    /**
     * Network availability comes from the bearer, and no bearer counts as offline. Online:
     * BEARER_CONNECTED, a BSSID refresh and a SIP connect with 1. Offline: BEARER_WAITING, a
     * connect with 0, then the bearer waits for a network.
     */
    fun connect() {
        var isConnected = false
        FileLogger.info("PttpLib", "connect")
        val bearer = dataBearer
        if (bearer != null) {
            val connectivityManager = bearer.connectivityManager
            FileLogger.debug("DataBearer", "netManager is: $connectivityManager")
            val networkInfo = connectivityManager.activeNetworkInfo
            FileLogger.debug("DataBearer", "info is: $networkInfo")
            isConnected = bearer.isNetworkAvailable(networkInfo)
        }

        if (isConnected) {
            broadcastBearerState("BEARER_CONNECTED", "", "", "")
            updateLocationBssid()
            val sipService = getSipService()
            if (sipService != null) {
                PttpModuleJNI.PttpSipService_connect(sipService.swigCPtr, sipService, 1)
            }
        } else {
            broadcastBearerState("BEARER_WAITING", "", "", "")
            val sipService = getSipService()
            if (sipService != null) {
                PttpModuleJNI.PttpSipService_connect(sipService.swigCPtr, sipService, 0)
            }
            dataBearer?.waitForNetwork()
        }
    }

    /**
     * Clears the saved active call before the SIP disconnect, then cancels all notifications of
     * the status notifier.
     */
    fun disconnect() {
        val core = getPttp()
        if (core != null) {
            PttpModuleJNI.pttp_clear_saved_active_call(NativeHandle.getCPtr(core.handle))
        }
        val sipService = getSipService()
        if (sipService != null) {
            PttpModuleJNI.PttpSipService_disconnect(sipService.swigCPtr, sipService)
        }
        val notifier = statusNotifier
        if (notifier != null) {
            notifier.notificationManager.cancelAll()
        }
    }

    fun getSipService(): PttpSipService? {
        val core = getPttp()
        return if (core != null) core.getSipService() else null
    }

    /**
     * Changes happen only when native bool 72 and the presence preference are both on. Entering
     * status 4 or leaving it speaks the matching emergency-mode text, and only with native bools
     * 113 and 100 both set. Key 26 is then written and synced, even when the status did not
     * change.
     */
    fun setPresenceStatus(status: Int) {
        val settings = settings
        if (settings != null &&
            settings.getBool(72) &&
            isPresenceSupported
        ) {
            if (presenceStatus != status) {
                val useDefaultVoice = (this.settings?.getBool(113) ?: false) &&
                                      (this.settings?.getBool(100) ?: false)
                if (status == 4) {
                    speak(context.getString(R.string.ttsEmergencyModeEnabled), useDefaultVoice)
                } else if (presenceStatus == 4) {
                    speak(context.getString(R.string.ttsEmergencyModeDisabled), useDefaultVoice)
                }
            }

            this.settings?.let {
                PttpModuleJNI.PttpSettings_setInt(
                    it.swigCPtr, it, 26, status
                )
            }
            this.settings?.let {
                PttpModuleJNI.PttpSettings_sync(it.swigCPtr, it)
            }
        }
    }

    fun startLocation() {
        startLocation(context, locationListener, locationState)
    }

    /**
     * Nothing happens when location is off. An existing provider is kept. New providers are
     * AndroidLocationProvider for device type 4 and LocationTracker for all other types.
     */
    fun startLocation(
        context: Context,
        locationListener: LocationListener,
        locationSettings: QualitySettings?
    ) {
        if (locationSettings == null || !locationSettings.isFeatureEnabled()) {

            FileLogger.info("PttpLib", "Location is disabled")

        } else if (AppStatus.getDeviceType(context) != 4) {

            if (locationProvider == null) {
                locationProvider =
                    LocationTracker(context, locationListener, locationSettings)
            }

        } else if (locationProvider == null) {
            locationProvider = AndroidLocationProvider(context, locationListener, locationSettings)
        }
    }

    fun isBringToForegroundEnabled(): Boolean {
        return preferences.preferences.getBoolean("BringToForeground", true)
    }

    /**
     * Does nothing unless useDefault is true. The first call only creates the engine; later calls
     * speak at once and flush any queued speech, with the stream taken from audioControl.audioMode
     * (Bundle from API 21, HashMap before).
     */
    fun speak(text: String, useDefault: Boolean) {
        if (useDefault) {
            pendingSpeech = text
            if (textToSpeech == null) {
                textToSpeech = TextToSpeech(context, TtsInitListener(this))
            } else if (Build.VERSION.SDK_INT >= 21) {
                val params = Bundle()
                params.putString(
                    TextToSpeech.Engine.KEY_PARAM_STREAM,
                    audioControl.audioMode.toString()
                )
                textToSpeech?.speak(pendingSpeech, TextToSpeech.QUEUE_FLUSH, params, null)
            } else {
                val params = HashMap<String, String>()
                params[TextToSpeech.Engine.KEY_PARAM_STREAM] =
                    audioControl.audioMode.toString()
                textToSpeech?.speak(
                    pendingSpeech, TextToSpeech.QUEUE_FLUSH, params
                )
            }
        }
    }

    /**
     * Shows a status event that has no call attached.
     */
    fun notifyEvent(event: Int) {
        updateStatusNotification(event, null)
    }

    /**
     * Actualiza la notificación de estado del servicio PTT según el evento recibido.
     */
    fun updateStatusNotification(event: Int, call: PttpCall?) {
        // A repeated event is dropped when both the saved and new call ids are empty, or both are
        // set and equal. For example event 5 with call "A" after event 5 with "A" is dropped, and
        // event 5 with "B" is shown.
        if (event == currentEvent) {
            val noSavedCall = currentCallId.isNullOrEmpty()
            val newCallIdEmpty = call?.getId().isNullOrEmpty()
            val sameCall = if (noSavedCall && newCallIdEmpty) {
                true
            } else if (!noSavedCall && !newCallIdEmpty) {
                currentCallId == call?.getId()
            } else {
                false
            }
            if (sameCall) {
                return
            }
        }
        // The saved event and id are updated before the service check, so an event that arrives
        // while no service exists still counts for later repeat checks.
        currentEvent = event
        currentCallId = if (call == null) null else call.getId()
        val service = PTTService.instance
        pttService = service
        if (service != null) {
            val statusNotifier = device
            FileLogger.info(
                "StatusNotifier",
                "Incoming notification event " + event
            )
            var statusMsgText: String? = ""
            var statusMsgTitle: String? = if (call == null) "" else call.getUiName()
            // Starts from the service's current icon; only events 2 and 3 replace it.
            var notificationState =
                ForegroundNotification.getStatusIcon(service)
            when (event) {
                2 -> {
                    statusNotifier.showNormal()
                    statusMsgTitle = service.getString(R.string.PTTService_Disconnected)
                    notificationState = 2
                }

                3 -> {
                    statusNotifier.showNormal()
                    statusMsgTitle = service.getString(R.string.PTTService_Connecting)
                    notificationState = 3
                }

                4 -> {
                    statusNotifier.showNormal()
                    statusMsgTitle = service.getString(R.string.Calls_NoActiveCalls)
                }

                5 -> statusNotifier.showNormal()

                6 -> {
                    statusNotifier.showNormal()
                    statusMsgText = service.getString(R.string.Calls_NoParticipants)
                }

                7 -> {
                    statusNotifier.showError()
                    if (call != null) {
                        val type = call.getType()
                        if (type == 2) {
                            statusMsgText = service.getString(R.string.status_notif_listening_in_private)
                        } else if (type == 0 || type == 1 || type == 3 || type == 4) {
                            statusMsgText = String.format(
                                service.getString(R.string.status_notif_listening_to),
                                call.getLastTalker().getDisplayName()
                            )
                        }
                    }
                }

                8 -> {
                    statusNotifier.showAlert()
                    if (call != null) {
                        val type2 = call.getType()
                        if (type2 == 2) {
                            statusMsgText = service.getString(R.string.status_notif_talking_in_private)
                        } else if (type2 == 0 || type2 == 1 || type2 == 3 || type2 == 4) {
                            statusMsgText = service.getString(R.string.status_notif_talking)
                        }
                    }
                }

                // Events 9 and 10 share a warning. Event 9 picks the denied text and event 10 the
                // revoked text, and the call's native state reason is looked up in the
                // PttpCallStateReason array.
                9, 10 -> {
                    statusNotifier.showWarning()
                    if (call != null) {
                        val reason = DornefenPushToTalk.getInstance().pttConfig
                            .getTypedString(
                                R.array.PttpCallStateReason,
                                PttpModuleJNI.PttpCall_getStateReason(
                                    call.nativePtr, call
                                )
                            )
                        statusMsgText = String.format(
                            service.getString(
                                if (event == 9) {
                                    R.string.CallState_TbDenied
                                } else {
                                    R.string.CallState_TbRevoked
                                }
                            ),
                            reason
                        )
                    }
                }

                else -> {
                }
            }

            // The same title and text feed both the foreground notification and
            // device.showMessage.
            ForegroundNotification.showForegroundNotification(
                service, notificationState, statusMsgTitle,
                statusMsgText
            )
            statusNotifier.showMessage(statusMsgTitle, statusMsgText)
        } else {
            FileLogger.info("PttpLib", "service is death")
        }
    }

    companion object {
        const val ACTION_CALL_STATE_CHANGED = "com.dornefen.ptt.intent.action.CALL_STATE_CHANGED"
        const val EXTRA_CALL_ID = "com.dornefen.ptt.intent.extra.CALL_ID"
        const val ACTION_MESSAGE_STATE_CHANGED =
            "com.dornefen.ptt.intent.action.MESSAGE_STATE_CHANGED"
        const val EXTRA_MESSAGE_OUTGOING = "com.dornefen.ptt.intent.extra.EXTRA_MESSAGE_OUTGOING"
        const val EXTRA_MESSAGE_TYPE = "com.dornefen.ptt.intent.extra.MESSAGE_TYPE"
        const val ACTION_SIP_SERVICE_STATE_CHANGED =
            "com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED"
        const val EXTRA_SERVICE_STATE = "com.dornefen.ptt.intent.extra.SERVICE_STATE"
        /**
         * Shared by getInstance, getPttp and destroy, so creating the instance and reading or
         * clearing the core are serialized on one monitor.
         */
        private val lock = Any()
        private var instance: PttpLib? = null


        /**
         * Creates the instance on first use with the given context and returns that same instance
         * to every later caller, whatever context they pass, until clearInstance().
         */
        @JvmStatic
        fun getInstance(context: Context): PttpLib {
            synchronized(lock) {
                var instance = instance
                if (instance == null) {
                    instance = PttpLib(context)
                    this.instance = instance
                }
                return instance
            }
        }

        /**
         * Phone state 3 sets BUSY and takes the master role; any other state sets IDLE and gives
         * it up. Devices PocBridge does not support are left alone.
         */
        @JvmStatic
        fun updateBusyState(lib: PttpLib, i: Int) {
            if (PocBridge.isSupportedDevice(lib.context)) {
                if (i == 3) {
                    PocBridge.setIntercomStatus(PocBridge.IntercomStatus.BUSY)
                    PocBridge.setMasterPoc(true)
                } else {
                    PocBridge.setIntercomStatus(PocBridge.IntercomStatus.IDLE)
                    PocBridge.setMasterPoc(false)
                }
            }
        }

        /**
         * The state is sent as an int extra through an asynchronous local broadcast.
         */
        @JvmStatic
        fun broadcastSipServiceState(lib: PttpLib, i: Int) {
            val intent =
                Intent(ACTION_SIP_SERVICE_STATE_CHANGED).putExtra(EXTRA_SERVICE_STATE, i)
            lib.sendLocalBroadcast(intent)
        }

        /**
         * Unlike the service-state broadcast, call state goes out with sendBroadcastSync, so
         * receivers run before this returns.
         */
        @JvmStatic
        fun broadcastCallState(lib: PttpLib, call: PttpCall) {
            val intent =
                Intent(ACTION_CALL_STATE_CHANGED).putExtra(EXTRA_CALL_ID, call.getId())
            lib.sendLocalBroadcastSync(intent)
        }
    }

    /**
     * The flag is cleared even when the lock is not held. release() is called only on a held lock,
     * so an extra call does not throw.
     */
    fun releaseWakeLock() {
        if (screenWakeHeld) {
            FileLogger.debug("PttpLib", "PTTServices: Wake up -> OFF")
            screenWakeHeld = false
            val wakeLock = screenWakeLock
            if (wakeLock != null && wakeLock.isHeld) {
                screenWakeLock?.release()
            }
        }
    }

    fun sendLocalBroadcastSync(intent: Intent) {
        FileLogger.debug("PttpLib", "Sending local broadcast sync: intent=$intent")
        val bm = getBroadcastManager()
        bm?.sendBroadcastSync(intent)
    }

    /**
     * Bearer state goes out as a local broadcast whose action is the state itself, with three
     * string extras data1 to data3.
     */
    fun broadcastBearerState(
        stateAction: String,
        stateName: String,
        extraTopology: String,
        intra: String
    ) {
        val intent = Intent()
        intent.setAction(stateAction)
        intent.putExtra("data1", stateName)
        intent.putExtra("data2", extraTopology)
        intent.putExtra("data3", intra)
        sendLocalBroadcast(intent)
    }

    /**
     * Delivered synchronously, with the call id, message type and direction as extras.
     */
    fun broadcastMessageState(message: PttpMessage) {
        val intent = Intent(ACTION_MESSAGE_STATE_CHANGED)
        intent.putExtra(EXTRA_CALL_ID, message.getCallId())
        intent.putExtra(EXTRA_MESSAGE_TYPE, message.getType())
        intent.putExtra(EXTRA_MESSAGE_OUTGOING, message.isOutgoing())
        sendLocalBroadcastSync(intent)
    }

    /**
     * The native side always receives the BSSID, even when it is empty. An empty value is only
     * logged differently.
     */
    fun updateLocationBssid() {
        val provider = BssidProvider()
        val bssid: String = provider.getBssid(context)
        if (bssid.isEmpty()) {
            FileLogger.info("PttpLib", "Regional groups: No BSSID")
        } else {
            FileLogger.info("PttpLib", "Regional groups: Got BSSID:$bssid")
        }
        val core = getPttp()
        if (core != null) {
            PttpModuleJNI.pttp_set_location_bssid(
                NativeHandle.getCPtr(
                    core.handle
                ), bssid
            )
        }
    }

}
