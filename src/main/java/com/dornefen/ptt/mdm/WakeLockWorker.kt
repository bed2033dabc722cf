package com.dornefen.ptt.mdm

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.dornefen.ptt.DornefenPushToTalk
import com.dornefen.ptt.mdm.db.MDMDataBase
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import app.attachment.FileLogger
import app.mdm.MdmState
import app.callbacks.DispatchRunnable

/**
 * Waits 5 s, then, if batteryFlag is still set, stamps WatchLog row 0 with the current time
 * (DispatchRunnable's default kind), the last moment the app is known to have been alive.
 */
class WakeLockWorker(context: Context, params: WorkerParameters)
    : CoroutineWorker(context, params) {

    val tag = "WakeLockWorker"
    val timeoutMillis: Long = 5000
    val database: MDMDataBase = DornefenPushToTalk.getInstance().mdmDataBase

    companion object{
        /**
         * Shared by all instances; holds the latest run's Job, and cancelling it during the delay
         * ends that run before the alert is cleared.
         */
        var job: Job? = null//Nullable value job.
    }//end companion object.

    override suspend fun doWork(): Result = coroutineScope{
        val currentJob = coroutineContext[Job]
            ?: throw IllegalStateException("Current context doesn't contain Job in it: $coroutineContext")
        job = currentJob
        delay(timeoutMillis)
        // The flag check and the reset happen together under the shared MdmState lock.
        synchronized(MdmState.lock) {
            try {
                if (MdmState.batteryFlag) {
                    database.runInTransaction(DispatchRunnable(this@WakeLockWorker, 6))
                }//endif mdm state.
            } catch (e: Exception) {
                FileLogger.log(6, tag, "working error...", e)
            }//end try catch.
        }//end synchronized.

        // Reports success even after a logged failure, so the work is not retried.
        Result.success()
    }//end doWork.
}//end WakeLockWorker class.
