/*
 * Application class for the push-to-talk app. Its constructor checks that the current log level
 * lies from 2 to 7 and then sets it to 4. onCreate cancels this app's scheduled jobs, publishes
 * the object in the static instance, starts analytics and installs a crash handler. That handler
 * logs the crash, schedules PTTActivity to restart 100 ms later and then ends the process. From
 * API 26 on, onCreate also registers runtime receivers for the broadcast actions many hardware PTT
 * buttons send. Static access through instance works only after onCreate has run.
 */
package com.dornefen.ptt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.work.Configuration;

import app.click.PttAudioManager;
import app.click.KeyEventReceiver;
import core.Hilt_DornefenPushToTalk;
import app.attachment.ResourceHelper;
import app.attachment.TelephonyHelper;
import app.led.UpdateController;
import app.mdm.MdmWorkScheduler;
import app.attachment.FileLogger;
import app.attachment.FirebaseLogger;
import app.click.PttPreferences;
import app.click.ResourceHolder;

import com.dornefen.ptt.mdm.db.MDMDataBase;
import com.dornefen.ptt.receiver.TeraInstallationReceiver;

public class DornefenPushToTalk extends Hilt_DornefenPushToTalk implements Configuration.Provider
{
	/**
	 * Set in onCreate, not in the constructor, so it is null until then.
	 */
	public static DornefenPushToTalk instance;

	public MDMDataBase database;

	/**
	 * Field names do not match their types; go by the types, as the getters do (getDevice returns
	 * storage, getPreferences returns licenseChecker).
	 */
	public UpdateController storage;
	public MdmWorkScheduler deviceInfo;
	public TelephonyHelper mdmPolicy;
	public ResourceHolder networkState;
	public ResourceHelper pttConfig;
	public PttPreferences licenseChecker;
	public PttAudioManager settings;

	public PTTService pttService = null;

	public DornefenPushToTalk()
	{
		super();

		// the current level has to be valid before it is replaced by 4
		int currentLevel = FileLogger.level;
		// Example: level 1 or 8 throws; level 3 passes and is then replaced by 4.
		if (currentLevel < 2 || currentLevel > 7) {
			throw new RuntimeException("Invalid log level:4");
		}
		FileLogger.level = 4;
		FileLogger.info("DornefenPushToTalk", "BUILD_TYPE=releasePublic");
	}

	public static String getStringById(int id) {
		// Throws NullPointerException if called before onCreate has set instance.
		return instance.getString(id);
	}

	public static DornefenPushToTalk getInstance() {
		return instance;
	}

	public UpdateController getDevice() {
		return storage;
	}

	public PttAudioManager getPttAudioControl() {
		return settings;
	}

	public PttPreferences getPreferences() {
		return licenseChecker;
	}

	public MDMDataBase getMdmDataBase() {
		return database;
	}

	@Override
	public Configuration getWorkManagerConfiguration() {
		// WorkManager reads this configuration through Configuration.Provider;
		// setDefaultProcessName names the process in which it runs work.
		return new Configuration.Builder()
				.setDefaultProcessName("com.ptt.dornefen.work")
				.build();
	}




	@Override
	public void onCreate() {
		super.onCreate();

		// JobScheduler exists from API 21; cancelAll drops every job this app scheduled, so none
		// from an earlier run carries over.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			((JobScheduler) getApplicationContext().getSystemService(
					Context.JOB_SCHEDULER_SERVICE)).cancelAll();
		}

		// Set after super.onCreate, so code run inside super.onCreate still sees null.
		instance = this;

		FirebaseLogger.initAnalytics(this);

		// Setup handler for uncaught exceptions: log, schedule a restart of the activity, then hand over to the previous handler
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The old handler was read before this one is installed, so chaining to it cannot call
		// back into this handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable ex)
			{
				FileLogger.error("UncaughtException", "{Type} = " + ex.toString() + "\n{StackTrace} = " + Log.getStackTraceString(ex));
				FileLogger.debug("UncaughtException", "{Thread} = " + t + " ---\n{Message} = " + ex.getMessage());
				FileLogger.debug("UncaughtException", "{Existing UncaughtExceptionHandler} = " + previousHandler);

				FirebaseLogger.logDeviceStats(getApplicationContext());

				Intent intent = new Intent(DornefenPushToTalk.this, PTTActivity.class);
				// NEW_TASK with CLEAR_TASK starts the activity in a fresh task, with no old
				// activities left over.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				// From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is used
				// there; older versions use FLAG_UPDATE_CURRENT.
				int pendingIntentFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?
					PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

				PendingIntent pendingIntent = PendingIntent.getActivity(DornefenPushToTalk.this.getBaseContext(), 0, intent, pendingIntentFlags);

				AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
				// An RTC alarm 100 ms ahead fires after this process is gone and relaunches the
				// activity; RTC does not wake a sleeping device.
				if(alarmManager!=null) alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

				// The earlier handler runs after the restart is scheduled; if it returns, the exit
				// below still runs.
				if (previousHandler != null) {
					previousHandler.uncaughtException(t, ex);
				}

				// Ends the process with status 1, leaving the alarm to bring the app back.
				System.exit(1);
			}
		});

		// From API 26, manifest receivers no longer get most implicit broadcasts, so these are
		// registered at runtime; they stay for the life of the process.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Register a receiver for the custom ptt button
			registerReceiver(new PttButtonReceiver(), new IntentFilter("cn.ruggear.customkey.MyAction"));

			// Register a receiver for the PTT up
			PttButtonReceiverUp pttButtonReceiverUp = new PttButtonReceiverUp();
			// One up receiver serves every vendor action; each registerReceiver call adds a
			// separate registration with one action.
			registerReceiver(pttButtonReceiverUp, new IntentFilter("android.intent.action.EXT_PTT.up"));

			registerReceiver(pttButtonReceiverUp, new IntentFilter("unipro.hotkey.ptt.up"));

			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.dfl.a9.camup"));
			registerReceiver(pttButtonReceiverUp, new IntentFilter("android.intent.action.PTT.up"));
			// Sonim Specifics
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.sonim.intent.action.PTT_KEY_UP"));
			registerReceiver(pttButtonReceiverUp, new IntentFilter("key.dfl.f034.pttup"));
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.elektrobit.pttbutton.PTTBUTTON_UP"));

			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.ntdj.ptt_up"));
			// zello ptt
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.zello.ptt.up"));
			// s'dream ptt
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.sdream.ls.PTT.up"));
			// more ptt
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.android.ptt.up"));
			// runbo's ptt Intent
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.runbo.ptt.key.up"));
			// talkpod ptt
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.talkpod.ptt.up"));
			// corget ptt button
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.corget.ptt.up"));
			// Generic Android PTT Button UP
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.android.PTT_KEY_UP"));
			// aina ptt button
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.ainawireless.intent.action.PTT2_UP"));
			registerReceiver(pttButtonReceiverUp, new IntentFilter("lolaage.ptt.up"));
			registerReceiver(pttButtonReceiverUp, new IntentFilter("com.ecom.intent.action.PTT_BUTTON_UP"));

			// Register for the PTT down
			PttButtonReceiverDown pttButtonReceiverDown = new PttButtonReceiverDown();

			// The down receiver is shared the same way as the up receiver above, one registration
			// per vendor action.
			registerReceiver(pttButtonReceiverDown, new IntentFilter("android.intent.action.EXT_PTT.down"));

			registerReceiver(pttButtonReceiverDown, new IntentFilter("unipro.hotkey.ptt.down"));

			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.dfl.a9.camdown"));
			registerReceiver(pttButtonReceiverDown, new IntentFilter("android.intent.action.PTT.down"));
			// Sonim Specifics
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.sonim.intent.action.PTT_KEY_DOWN"));
			registerReceiver(pttButtonReceiverDown, new IntentFilter("key.dfl.f034.pttDown"));
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.elektrobit.pttbutton.PTTBUTTON_DOWN"));

			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.ntdj.ptt_down"));
			// zello ptt
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.zello.ptt.down"));
			// s'dream ptt
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.sdream.ls.PTT.down"));
			// more ptt
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.android.ptt.down"));
			// runbo's ptt Intent
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.runbo.ptt.key.down"));
			// talkpod ptt
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.talkpod.ptt.down"));
			// corget ptt button
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.corget.ptt.down"));
			// Generic Android PTT Button DOWN
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.android.PTT_KEY_DOWN"));
			// aina ptt button
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.ainawireless.intent.action.PTT2_DOWN"));
			registerReceiver(pttButtonReceiverDown, new IntentFilter("lolaage.ptt.down"));
			registerReceiver(pttButtonReceiverDown, new IntentFilter("com.ecom.intent.action.PTT_BUTTON_DOWN"));

			// Channel knob
			new PttChannelKnobReceiverUp().registerActions(this);
			// These receivers pick their actions in their own registerActions or register methods.
			new PttChannelKnobReceiverDown().registerActions(this);
			new PttChannelKnobReceiver().registerActions(this);

			new PttSosButtonReceiver().registerActions(this);
			new PTTShutdownReceiver().register(this);

			KeyEventReceiver kr = new KeyEventReceiver();
			kr.register(this);

			new PttReplayButtonReceiver().registerActions(this);

			// XCover button
			new PttXcoverButtonReceiver().registerKnoxReceiver(this);

			// Cyrus PTT button
			IntentFilter ifCyrus = new IntentFilter();
			// This filter holds one action and no up or down split; PttCyrusReceiver gets that one
			// action.
			ifCyrus.addAction("com.cyrus.intent.action.PTT_BUTTON");
			registerReceiver(new PttCyrusReceiver(), ifCyrus);

			// Tera installation
			new TeraInstallationReceiver().register(this);
		}
	}

}
