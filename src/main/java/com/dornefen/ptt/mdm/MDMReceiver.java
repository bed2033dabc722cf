/*
 * Android broadcast receiver that lets the base class handle each broadcast, caches a
 * SharedPreferences named after its tag, and then hands the intent, the context and itself to a
 * WorkerTask on a newly started thread, so that work runs off the receiving thread. The settings
 * scheduler is read from the application singleton at construction.
 */
package com.dornefen.ptt.mdm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.mdm.db.MDMDataBase;

import app.mdm.MdmReceiverBase;
import app.mdm.MdmWorkScheduler;

import app.bluetooth.WorkerTask;

import kotlin.jvm.internal.Intrinsics;

public final class MDMReceiver extends MdmReceiverBase{
	public static final int DEFAULT_FLAGS = 0;

	public SharedPreferences prefs;
	public final MdmWorkScheduler settings;
	public final String tag = "MDMReceiver";
	public MDMDataBase database;

	public MDMReceiver() {
		// DornefenPushToTalk.instance must already exist when this receiver is constructed.
		settings = DornefenPushToTalk.instance.deviceInfo;
	}

	public final MDMDataBase getDatabase() {
		MDMDataBase db = this.database;
		// If database was never assigned, the method ends by throwing NullPointerException.
		if (db == null) {
			Intrinsics.throwUninitializedPropertyAccessException("database");
			throw null;
		}
		return db;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Mode 0 is Context.MODE_PRIVATE. A null context resets prefs to null instead of keeping
		// the value from an earlier broadcast.
		prefs = (context == null ? null : context.getSharedPreferences(tag, 0));
		Thread thread = new Thread(new WorkerTask(intent, context, this, 1));
		thread.start();
	}

}
