package com.dornefen.util

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.attachment.FileLogger
import com.dornefen.ptt.PTTService

/**
 * Boot auto start from R onward: starts the PTT service from WorkManager (tag UNLOCK_WORK_TAG),
 * which PTTAutoStartReceiver enqueues instead of starting it from the boot broadcast.
 */
class UnlockWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
  override fun doWork(): Result {
    FileLogger.info("UnlockWorker", "starting PTTService")
    val intent = Intent(applicationContext, PTTService::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      applicationContext.startForegroundService(intent)
    } else {
      applicationContext.startService(intent)
    }
    return Result.success()
  }
}
