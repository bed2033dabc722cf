/*
 * Reads quality feature settings from a PttpSettings, falling back to fixed values (disabled, 90
 * seconds, High, Medium, Low, scale 200) when it was built with null.
 */
package app.click;

import com.dornefen.ptt.PttpSettings;

import java.util.ArrayList;
import java.util.List;

public class QualitySettings
{
	public PttpSettings settings = null;
	public List<QualityListener> listeners = new ArrayList<>();

	public QualitySettings(PttpSettings settings)
	{
		this.settings = settings;
	}

	public boolean isFeatureEnabled()
	{
		return (settings != null) && settings.getBool(13);
	}

	public long getTimeoutMillis()
	{
		// The setting holds seconds, so for example 90 becomes 90000 milliseconds.
		return ((settings != null) ? settings.getInt(110) : 90) * 1000L;
	}

	public String getQualityHigh()
	{
		return (settings != null) ? settings.getString(47) : "High";
	}

	public String getQualityMedium()
	{
		return (settings != null) ? settings.getString(48) : "Medium";
	}

	public String getQualityLow()
	{
		return (settings != null) ? settings.getString(59) : "Low";
	}

	public float getScale()
	{
		return (settings != null) ? ((float) settings.getInt(112)) * 1.0f : 200.0f;
	}

	public interface QualityListener
	{
		void onStateChanged(boolean isEnabled);

		void onStart();
	}
}
