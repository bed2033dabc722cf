package app.ui;

/**
 * Receives an {@link AudioSettingsFragment} instance.
 *
 */
public interface AudioSettingsCallback
{
	/**
	 * Receives the AudioSettingsFragment instance to act on.
	 */
	void onAudioSettingsBound(AudioSettingsFragment settingsFragment);
}
