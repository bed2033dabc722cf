/*
 * Reads PTT tuning, account and button settings from one private preferences file, each getter
 * supplying its own fallback. All writes go through the single DedupEditor held in editor, and
 * nothing reaches storage until commitPreferences commits it, which both the constructor and the
 * PTT button check do.
 */
package app.click;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.attachment.DeviceQuirks;
import app.attachment.FileLogger;

import com.dornefen.ptt.pttp;

import java.util.HashMap;
import java.util.Set;

/**
 * Wraps the "DornefenPTT" preferences. The constructor migrates stored values once and then records
 * version 18, so later runs skip the migration.
 */
public class PttPreferences
{
	public SharedPreferences.Editor editor;
	public SharedPreferences preferences;
	public DeviceQuirks deviceInfo;

	/**
	 * Compares each put against committed values only, not against puts still pending in the
	 * delegate; clear, remove, commit and apply pass straight through.
	 */
	public static class DedupEditor implements SharedPreferences.Editor
	{
		public final SharedPreferences.Editor delegate;
		public final SharedPreferences original;

		DedupEditor(SharedPreferences original)
		{
			this.original = original;
			this.delegate = original.edit();
		}

		@Override
		public SharedPreferences.Editor clear()
		{
			delegate.clear();
			return this;
		}

		@Override
		public SharedPreferences.Editor remove(String s)
		{
			delegate.remove(s);
			return this;
		}

		@Override
		public boolean commit()
		{
			return delegate.commit();
		}

		@Override
		public void apply()
		{
			delegate.apply();
		}

		/*
		 * Values are only written when they differ from what is already stored.
		 */
		@Override
		public SharedPreferences.Editor putBoolean(String key, boolean value)
		{
			// A missing key is always written, even when the value equals the fallback used in the
			// comparison, such as false or 0.
			if (!original.contains(key) || original.getBoolean(key, false) != value)
				delegate.putBoolean(key, value);
			return this;
		}

		@Override
		public SharedPreferences.Editor putFloat(String key, float value)
		{
			if (!original.contains(key) || original.getFloat(key, 0.0f) != value)
				delegate.putFloat(key, value);
			return this;
		}

		@Override
		public SharedPreferences.Editor putInt(String key, int value)
		{
			if (!original.contains(key) || original.getInt(key, 0) != value)
				delegate.putInt(key, value);
			return this;
		}

		@Override
		public SharedPreferences.Editor putLong(String key, long value)
		{
			if (!original.contains(key) || original.getLong(key, 0L) != value)
				delegate.putLong(key, value);
			return this;
		}

		@Override
		public SharedPreferences.Editor putString(String key, String value)
		{
			if (!original.contains(key) || !original.getString(key, null).equals(value))
				delegate.putString(key, value);
			return this;
		}

		@Override
		public SharedPreferences.Editor putStringSet(String key, Set<String> values)
		{
			if (!original.contains(key) || !original.getStringSet(key, null).equals(values))
				delegate.putStringSet(key, values);
			return this;
		}
	}

	/**
	 * The 500 fallback matches the value the migration stores, so the result is 500 whether or not
	 * the key was written.
	 */
	public int getJitter()
	{
		return preferences.getInt("jitter", 500);
	}

	public int getMss()
	{
		// MSS and MTU fall back to defaults taken from the native library rather than fixed
		// numbers.
		return preferences.getInt("mss", pttp.pttp_get_mss_default());
	}

	public int getMtu()
	{
		return preferences.getInt("mtu", pttp.pttp_get_mtu_default());
	}

	public Boolean getNatDetection()
	{
		return preferences.getBoolean("nat_detection", true);
	}

	public String getPassword()
	{
		return preferences.getString("password", "");
	}

	public int getT10()
	{
		return preferences.getInt("t10", 1000);
	}

	public int getT10MaxTry()
	{
		return preferences.getInt("t10_max_try", 3);
	}

	public int getT11()
	{
		return preferences.getInt("t11", 1000);
	}

	public int getT11MaxTry()
	{
		return preferences.getInt("t11_max_try", 6);
	}

	public int getT13()
	{
		return preferences.getInt("t13", 3000);
	}

	public int getTbRequestPadding()
	{
		return preferences.getInt("tb_request_padding", -1);
	}

	public int getTbcpRepeat()
	{
		return preferences.getInt("tbcp_repeat", -1);
	}

	public String getUserName()
	{
		return preferences.getString("user_name", "");
	}

	public Boolean isPttSinglePress()
	{
		return preferences.getBoolean("PTT_SINGLE_PRESS", false);
	}

	/**
	 * Gets PTT Button Keycode
	 *
	 * @return Key code of PTT Button
	 */
	public int getPttButtonKeyCode()
	{
		String model = Build.MODEL;
		FileLogger.debug("PttButton", "Model is: " + model);
		HashMap<String, Integer> modelKeyCodes = DeviceQuirks.modelKeyCodes;
		int keyCode;

		// A model listed in modelKeyCodes supplies its own code; otherwise the default is 0 when
		// the manufacturer string contains a listed manufacturer or the quirks list the model, and
		// 25 otherwise.
		if (modelKeyCodes.get(model) == null)
		{
			boolean manufacturerListed = false;
			for (String manufacturer : DeviceQuirks.manufacturers)
			{
				if (Build.MANUFACTURER.contains(manufacturer))
				{
					manufacturerListed = true;
					break;
				}
			}
			// For example, a device matching no listed manufacturer and no listed model gets 25
			// here.
			keyCode = (manufacturerListed || deviceInfo.isModelListed()) ? 0 : 25;
		}
		else
		{
			try
			{
				keyCode = modelKeyCodes.get(model).intValue();
			}
			catch (NullPointerException e)
			{
				// The lookup is repeated here; should it be null now, the catch logs it and falls
				// back to 25.
				FileLogger.log(5, "PttButton", "getDefaultPttButtonKeyCode:e: ", e);
				keyCode = 25;
			}
		}

		// The computed code applies only when PTTButton was never stored; a saved choice wins.
		int defKeycode = preferences.getInt("PTTButton", keyCode);

		/*
		 * A stored volume-down key (25) is cleared on devices flagged by the device quirks.
		 */
		if (defKeycode == 25 && deviceInfo.isModelListed())
		{
			// Writing 0 and committing at once means the stored 25 is gone on the next call, which
			// then returns 0 directly.
			editor.putInt("PTTButton", 0);
			commitPreferences();
			return 0;
		}
		else
			return defKeycode;
	}

	public void commitPreferences()
	{
		// commit writes synchronously; a false result is only logged and the pending edits are not
		// retried.
		if (!editor.commit())
			FileLogger.error("Preferences", "Error committing shared preferences");
	}

	public PttPreferences(Context context, DeviceQuirks deviceInfo)
	{
		this.deviceInfo = deviceInfo;
		preferences = context.getSharedPreferences("DornefenPTT", Context.MODE_PRIVATE);
		// Because migration writes go through the deduplicating editor, a step whose value is
		// already stored adds nothing to the commit.
		editor = new DedupEditor(preferences);

		// Get the previous preferences version saved.
		int previousVersion = preferences.getInt("PREFERENCES_VERSION", 0);

		// At the current version neither a migration nor a commit happens.
		if (previousVersion == 18)
			return;

		// When upgrading previous versions we need to migrate to newer by copying, removing and/or
		// fixing values.
		if (previousVersion < 2)
		{
			editor.putInt("t10", 1000);
			editor.putInt("t11", 1000);
		}

		if (previousVersion < 3)
			editor.putInt("jitter", 500);

		if (previousVersion < 4)
			if ("sip:192.168.123.5:5060".equals(preferences.getString("proxy_uri", "")))
			{
				editor.putString("proxy_uri", "sip:203.0.113.5:5060");
				editor.putString("xdms_url", "http://203.0.113.5:8080/");
				editor.putString("bearer_name", "");
				editor.putInt("bearer_type", 2);
			}

		if (previousVersion < 5)
		{
			editor.remove("WHF");
			editor.remove("maps_support");
		}

		if (previousVersion < 6)
			editor.putBoolean("AUTOSTART", true);

		if (previousVersion < 7)
		{
			// The old press-once boolean becomes key mode 1 when set and 0 otherwise, and the
			// boolean is removed afterwards.
			if (preferences.getBoolean("WHF_PressOnce", false))
				editor.putInt("WHF_KeyMode", 1);
			else
				editor.putInt("WHF_KeyMode", 0);
			editor.remove("WHF_PressOnce");
		}

		if (previousVersion < 8)
			editor.remove("rtp_port_base");

		if (previousVersion < 9)
			editor.remove("keepalive");

		if (previousVersion < 10)
			editor.remove("SECURITY_ENABLE_PASSWORD");

		if (previousVersion < 11)
			editor.remove("rcs_content_server_uri");

		// For stored versions 7 to 12 this is the only step touching WHF_KeyMode, so the mode
		// becomes 1; when the key was never stored, this later put replaces the version 7 value,
		// since missing keys are always written.
		if (previousVersion < 13)
			editor.putInt("WHF_KeyMode", 1);

		if (previousVersion < 14)
			editor.remove("request_ignore_battery_optimizations");

		if (previousVersion < 15)
		{
			editor.remove("PreemptButton");
			editor.remove("PreemptButtonSticky");
		}

		if (previousVersion < 16)
		{
			editor.remove("SECURITY_PASSWORD");
			editor.remove("SECURITY_CAP_MANAGE_SETTINGS");
			editor.remove("SECURITY_CAP_MANAGE_CONTACTS");
			editor.remove("SECURITY_CAP_MANAGE_GROUPS");
			editor.remove("SECURITY_CAP_EXIT_APP");
			editor.remove("rtp_port_upper_limit");
			editor.remove("KeyguardMode");

			editor.remove("PRESENCE_LOCATION");
			editor.remove("PRESENCE_LOCATION_INTERVAL_METERS");
			editor.remove("PRESENCE_LOCATION_INTERVAL_SECONDS");
			editor.remove("PRESENCE_LOCATION_INTERVAL_MIN_SECONDS");

			editor.remove("AMPLIFYVOLUME");
		}

		if (previousVersion < 17)
		{
			editor.remove("BluetoothAutoConnect");
			editor.remove("BluetoothLegacySupport");
		}

		if (previousVersion < 18)
			editor.remove("install_shortcut");

		// Save this to ensure preferences are not updated in next application runs.
		editor.putInt("PREFERENCES_VERSION", 18);
		// The single commit writes every migration change together with the new version.
		commitPreferences();
	}
}
