/*
 * Routes one View.OnClickListener to one of five screen actions, chosen by the kind code given at
 * construction, with target cast to the host type that code expects. Codes 0 to 2 confirm a media
 * send, apply a contact selection, or open the partner screen, and any code other than 0 to 3
 * passes 0 to setPttButton on a devices fragment. Code 3 does most of the work: it checks the
 * issue description, gathers device, storage and network facts, zips and hashes log archives, and
 * writes a metadata text file. It then queues every file on the shared progress tracker and starts
 * uploading the first one through the IM object. The tracker's attachments and logFiles lists are
 * filled in step, so each path sits at the same index as its MIME type.
 */
package app.click

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Toast
import app.error.ErrorLog
import com.dornefen.ptt.ConfirmMediaMessageSendActivity
import com.dornefen.ptt.PTTActivity
import com.dornefen.ptt.PttpLib
import com.dornefen.ptt.PttpUser
import com.tigoptt.ptt.R
import app.common.BssidProvider
import mapping.NetworkTypeMapper
import storage.StorageStats
import app.attachment.FileLogger
import app.attachment.PrefixFileFilter
import app.ui.ContactPickerFragment
import app.ui.LoginFragment
import app.ui.PartnerFragment
import app.ui.ReportIssueFragment
import app.ui.SettingsDevicesFragment
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.security.DigestInputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shared click listener; [kind] selects which screen action runs on [target].
 */
class ViewClickDispatcher(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    /**
     * If kind and target do not match, the cast in the chosen branch throws ClassCastException,
     * because no branch checks the type first.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val host = target as ConfirmMediaMessageSendActivity
                // -1 equals Activity.RESULT_OK, so the caller that started this screen for a
                // result sees the send as confirmed.
                host.setResult(-1)
                host.finish()
            }
            1 -> {
                val host = target as ContactPickerFragment
                // Only rows whose checked flag is set go into the list; an empty selection still
                // reaches the listener as an empty list.
                val adapter = host.adapter
                val selected = ArrayList<PttpUser>()
                for (i in adapter.allItems) {
                    if (i.checked) selected.add(i.user)
                }

                // The listener is optional; with none set, the selection is built and then
                // dropped.
                host.listener?.onUsersChanged(selected)

                // With autoClose, the whole fragment stack is reset, not just this picker.
                if (host.autoClose) {
                    host.pttActivity?.resetFragmentStack()
                }
            }
            2 -> {
                val host = target as LoginFragment
                // host.activity is null when the fragment is detached; the safe call then skips
                // adding the partner screen.
                val activity = host.activity as PTTActivity?
                val fragment = PartnerFragment()
                activity?.addFragment(fragment)
            }
            3 -> {
                val host = target as ReportIssueFragment
                // An empty description shows a toast and stops. Whitespace-only text counts as
                // filled, since no trim is done.
                if (host.descriptionInput.text.toString().isEmpty()) {
                    Toast.makeText(
                        host.appContext,
                        R.string.Report_Issue_Description_Mandatory,
                        Toast.LENGTH_LONG
                    )
                        .show()
                } else {
                    FileLogger.debug("ReportIssueFragment", "Sending Email Report")
                    val desc = host.descriptionInput.text.toString()

                    // Disabling the input and the send button keeps a second tap from starting
                    // another report while this one is being built and queued.
                    host.descriptionInput.isEnabled = false
                    host.sendButton.isEnabled = false
                    host.progressBar.progress = 0

                    // The report uses the library singleton's progress tracker, whose context, log
                    // tag, file prefix and upload queue are shared state.
                    val ptt = PttpLib.getInstance(host.appContext)
                    val tracker = ptt.progressTracker

                    val ctx = tracker.context
                    var mContact = ptt.myContact
                    // A null contact throws here; an empty one is replaced by the disconnected
                    // label, so the report always names a state.
                    if (mContact!!.isEmpty()) {
                        mContact = ctx.getString(R.string.PTTService_Disconnected)
                    }

                    var versionName: String?
                    try {
                        // Any lookup failure leaves the version as an empty string in the report
                        // instead of stopping it.
                        versionName = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
                    } catch (ex: Exception) {
                        versionName = ""
                        FileLogger.debug(tracker.logTag, ex.toString())
                    }

                    val userAgent = ptt.buildUserAgent
                    val settings = ptt.settings

                    val locale = Locale.getDefault()
                    // The timestamp uses the default locale but is forced to UTC, so reports from
                    // different time zones can be compared directly.
                    val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", locale)
                    val tz = TimeZone.getTimeZone("UTC")
                    sdf.timeZone = tz
                    val currentTime = sdf.format(Date())

                    var batteryLevel = 0
                    // API 21+ reads the charge percentage directly. Older versions read the sticky
                    // battery broadcast, where registering a null receiver only returns the last
                    // intent. Example: level 45 with scale 100 gives 45.0 / 100 * 100 = 45; with
                    // no intent, level 0 over scale 1 gives 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val bm = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                        batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                    } else {
                        val batteryButtonIntent = ctx.registerReceiver(
                            null as BroadcastReceiver?,
                            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                        )
                        var level = if (batteryButtonIntent != null)
                            batteryButtonIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                        else
                            0
                        var scale = if (batteryButtonIntent != null) batteryButtonIntent
                            .getIntExtra(BatteryManager.EXTRA_SCALE, 1) else 1
                        batteryLevel = (level.toDouble() / scale.toDouble() * 100.0f).toInt()
                    }

                    val check = StorageStats()
                    val strInternal: String

                    // The long-based StatFs getters need API 18, so older devices get a fixed text
                    // instead of numbers.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        val internalTotalmemory = check.internalTotalBytes()
                        val dataDir = Environment.getDataDirectory()
                        val stats = StatFs(dataDir.path)
                        // Available bytes are the free block count times the block size. Used
                        // space is the total minus this, e.g. a total of 32,000,000,000 with
                        // 12,000,000,000 available gives 20,000,000,000, shown as used / total.
                        val aviableSpace: Long = stats.availableBlocksLong * stats.blockSizeLong

                        var friendlyUsed = aviableSpace
                        friendlyUsed = internalTotalmemory - friendlyUsed
                        val builderInternal = StringBuilder()
                        builderInternal.append(check.formatBytes(friendlyUsed))
                        builderInternal.append(" / ")
                        builderInternal.append(check.formatBytes(check.internalTotalBytes()))
                        strInternal = builderInternal.toString()
                    } else {
                        strInternal = "Necessary API 18+"
                    }

                    val mainExt = StorageStats()

                    val strExternal: String
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        val total = mainExt.externalTotalBytes()

                        var totalFree: Long
                        // -1 marks an unknown value. Free space is unknown when external storage
                        // is not available, and externalTotalBytes can also yield -1, which is
                        // checked below.
                        if (mainExt.isExternalStorageAvailable()) {
                            val stats = StatFs(Environment.getExternalStorageDirectory().path)
                            totalFree = stats.blockSizeLong * stats.availableBlocksLong
                        } else {
                            totalFree = -1L
                        }

                        var aux: Long
                        // If either side is unknown, the used figure becomes -1 and prints as
                        // "error". The total is printed or marked "error" on its own, so the pair
                        // can read "error" on the left and a size on the right.
                        if (total == -1L || totalFree == -1L) {
                            aux = -1L
                        } else {
                            aux = total - totalFree
                        }

                        val builderExternal = StringBuilder()
                        builderExternal.append(if (aux == -1L) "error" else mainExt.formatBytes(aux))
                        builderExternal.append(" / ")
                        val externalTotal = mainExt.externalTotalBytes()
                        builderExternal.append(
                            if (externalTotal != -1L)
                                mainExt.formatBytes(externalTotal)
                            else "error"
                        )
                        strExternal = builderExternal.toString()
                    } else {
                        strExternal = "Necessary API 18+"
                    }

                    var networkInfo = ""
                    val bssidProv = BssidProvider()

                    val type = bssidProv.getConnectionType(ctx)
                    // Connection category ordinal: 0 is Wi-Fi, 3 is cellular
                    val category = NetworkTypeMapper.categoryOf(type)

                    // Cellular entries hold the type name, the formatted SIM operator, the
                    // TelephonyManager operator code (empty if null) and the carrier,
                    // comma-separated. Other categories that are not Wi-Fi hold only the type
                    // name.
                    if (category == 3) {
                        val carrier = bssidProv.getCarrierName(ctx)
                        val rawSimOperatorStr = bssidProv.getSimOperatorRaw(ctx)
                        val simOperator = bssidProv.formatSimOperator(rawSimOperatorStr)
                        val telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        var simOperatorName: String? = telephonyManager.simOperator
                        if (simOperatorName == null) simOperatorName = ""
                        networkInfo =
                                ErrorLog.describeNetworkType(type) + "," + simOperator + "," + simOperatorName + "," + carrier
                    } else if (category != 0) {
                        networkInfo = ErrorLog.describeNetworkType(type)
                    } else {
                        var wifiSSID = bssidProv.getSsid(ctx)

                        // One matching pair of double or single quotes around the SSID is removed,
                        // so "Office" becomes Office before it joins the type name.
                        if (wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")
                            || wifiSSID.startsWith("'") && wifiSSID.endsWith("'")
                        ) {
                            wifiSSID = wifiSSID.substring(1, wifiSSID!!.length - 1)
                        }

                        networkInfo = ErrorLog.describeNetworkType(type) + "," + wifiSSID
                    }

                    if (settings != null) {
                        var proxyUri: String
                        var xdmsUri: String
                        var rcsUri: String
                        // Secure endpoints when enabled, plain ones otherwise
                        if (settings.getBool(66)) {
                            proxyUri = settings.getString(84)
                            xdmsUri = settings.getString(85)
                            rcsUri = settings.getString(86)
                        } else {
                            proxyUri = settings.getString(9)
                            xdmsUri = settings.getString(11)
                            rcsUri = settings.getString(30)
                        }

                        // With an empty RCS address, no report is built or sent, and the input and
                        // button disabled above are not re-enabled in this method.
                        if (rcsUri.length > 0) {
                            val im = ptt.getIm()
                            val logDir = FileLogger.getLogDir()
                            val zipDir = FileLogger.getLogDir()
                            // The source log and the temporary archive both live in the logger's
                            // directory, the same directory the loop below scans.
                            val logFile = File(zipDir, "DornefenLog.txt")
                            val zipFileTemp = File(zipDir, "DornefenLog_0.zip")
                            // Zipping holds the logger's shared lock, so the text log is not
                            // written while it is packed into the _0 archive that the loop below
                            // then picks up.
                            FileLogger.lock.lock()
                            FileLogger.zipFiles(arrayOf<File>(logFile), zipFileTemp)
                            FileLogger.lock.unlock()

                            val appDir = ctx.filesDir
                            // Files in filesDir that PrefixFileFilter accepts are deleted before
                            // the new metadata file is written to that same directory.
                            val logFiles = appDir.listFiles(PrefixFileFilter(tracker))
                            if (logFiles != null) {
                                for (del in logFiles) {
                                    del.delete()
                                }
                            }

                            // The header collects every value computed above; one hash line per
                            // readable archive is appended after it.
                            val metaString = StringBuilder()
                            metaString.append("New Issue Report\n")
                            metaString.append("--------------------------------\n\n")
                            metaString.append("User URI = $mContact\n")
                            metaString.append(userAgent + "\n")
                            metaString.append("App version = " + versionName + "\n")
                            metaString.append("Proxy Uri = " + proxyUri + "\n")
                            metaString.append("XDMS Url = " + xdmsUri + "\n")
                            metaString.append("RCS Url = " + rcsUri + "\n")
                            metaString.append("Time in UTC = " + currentTime + "\n")
                            metaString.append("BatteryLevel = $batteryLevel%\n")
                            metaString.append("InternalDisk = " + strInternal + "\n")
                            metaString.append("ExternalDisk = " + strExternal + "\n")
                            metaString.append("Network info = " + networkInfo + "\n")
                            metaString.append("Issue Description: " + desc + "\n\n")
                            metaString.append("--------------------------------\n\n")

                            var anyLogFound = false

                            // Archives _0 to _2 are tried in order. Unreadable ones are logged and
                            // skipped, and at least one readable archive is needed before anything
                            // is sent.
                            for (i in 0..2) {
                                val logName = "DornefenLog_" + i + ".zip"

                                val file = File(logDir, logName)

                                if (file.canRead()) {
                                    anyLogFound = true
                                    tracker.attachments.add(file.absolutePath)
                                    tracker.logFiles.add("application/zip")

                                    // If hashing fails, the digest stays empty and the line still
                                    // names the archive.
                                    var digestString = ""
                                    try {
                                        val inputStream = FileInputStream(file)
                                        val digest = MessageDigest.getInstance("SHA-1")
                                        val digestInputStream = DigestInputStream(inputStream, digest)
                                        val buffer = ByteArray(1024)
                                        var read: Int

                                        // Reading to the end through DigestInputStream feeds every
                                        // byte into SHA-1 and discards the bytes. use closes the
                                        // stream even when reading throws.
                                        digestInputStream.use {
                                            do {
                                                read = it.read(buffer, 0, 1024)
                                            } while ((read > 0))
                                        }
                                        val digested = digest.digest()
                                        val sb = StringBuilder(digested.size * 2)

                                        // Each byte becomes two lowercase hex digits, high nibble
                                        // first, so SHA-1's 20 bytes give 40 characters. Example:
                                        // byte 0xAB (-85 as Int): (b and 240) shr 4 = 10 gives
                                        // 'a', and b and 15 = 11 gives 'b'; masking first keeps
                                        // negative bytes in range.
                                        for (byteByte in digested) {
                                            val hex = "0123456789abcdef".toCharArray()
                                            val b = byteByte.toInt()
                                            sb.append(hex[b and 240 shr 4])
                                            sb.append(hex[b and 15])
                                        }

                                        try {
                                            FileLogger.info(
                                                tracker.logTag,
                                                tracker.toString() + ".sha1Sum(): SHA-1 sum is: " + sb.toString()
                                            )
                                        } catch (ex: Exception) {
                                            FileLogger.error(
                                                tracker.logTag,
                                                tracker.toString() + ".sha1Sum(): Got exception: " + ex
                                            )
                                        }

                                        digestString = sb.toString()
                                    } catch (ex: Exception) {
                                        FileLogger.error(
                                            tracker.logTag,
                                            tracker.toString() + ".sha1Sum(): Got exception: " + ex
                                        )
                                    }

                                    // Each line is the RCS address joined to the hex digest, then
                                    // two spaces, then the archive name.
                                    metaString.append("$rcsUri$digestString  $logName\n")
                                } else {
                                    FileLogger.info(
                                        tracker.logTag,
                                        tracker.toString() + ".sendRcsReport(): File not found: " + file.absolutePath
                                    )
                                }
                            }

                            if (anyLogFound) {
                                try {
                                    // The file name uses the device's local date, unlike the UTC
                                    // timestamp inside the report.
                                    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                                    val metadataFileName =
                                        tracker.filePrefix + dateFormat.format(Date()) + ".txt"
                                    val reportFile = File(appDir, metadataFileName)
                                    val fw = FileWriter(reportFile)
                                    val buffer = metaString.toString()
                                    FileLogger.info(
                                        tracker.logTag,
                                        tracker.toString() + ".sendRcsReport(): Report metadata: \n" + metaString
                                    )
                                    fw.write(buffer, 0, buffer.length)
                                    fw.close()

                                    // The metadata file is queued after the archives, with
                                    // text/plain in the matching logFiles slot. If writing it
                                    // fails, it is left out but the archives are still sent.
                                    tracker.attachments.add(reportFile.absolutePath)
                                    tracker.logFiles.add("text/plain")
                                } catch (ex: Exception) {
                                    FileLogger.error(
                                        tracker.logTag,
                                        tracker.toString() + ".sendRcsReport(): Got exception: " + ex
                                    )
                                }

                                // Progress counts one step more than the queued files. Example:
                                // two archives plus the metadata file give attempts 4; if
                                // lastStatus was 0, it becomes 1, and progress is 1 * 100 / 4 = 25
                                // by integer division.
                                tracker.attempts = tracker.attachments.size + 1
                                tracker.lastStatus += 1
                                tracker.progress = tracker.lastStatus * 100 / tracker.attempts
                                val p = tracker.progress
                                // The tracker's listener takes precedence; the callback gets the
                                // update only when no listener is set.
                                val listener = tracker.listener
                                if (listener != null) {
                                    listener.onProgress(p)
                                } else {
                                    tracker.callback.onProgress(p)
                                }
                                // Only the head of the queue is taken here, and only while no
                                // upload is marked as running. The rest stay queued in the paired
                                // lists.
                                if (tracker.attachments.size > 0 && tracker.logFiles.size > 0) {
                                    if (!tracker.sending) {
                                        val next = tracker.attachments.removeAt(0)
                                        val type = tracker.logFiles.removeAt(0)
                                        if (im != null) {
                                            im.uploadFile(next, type)
                                        }

                                        tracker.sending = true
                                    }
                                }
                            } else {
                                FileLogger.error(
                                    tracker.logTag,
                                    "send report failed. Files not found"
                                )
                                // With no readable archive, the tracker is marked as not sending,
                                // and the finish is reported to the listener if one is set,
                                // otherwise to the callback.
                                tracker.sending = false
                                tracker.listener?.onFinished() ?: tracker.callback.onFinished()
                            }
                        }
                    }
                }
            }
            else -> {
                // Any kind other than 0 to 3 lands here.
                val host = target as SettingsDevicesFragment
                host.setPttButton(0)
            }
        }
    }
}
