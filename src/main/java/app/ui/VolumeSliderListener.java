/*
 * Converts the settings slider's 0–100 percentage into a stream volume index and applies it to the
 * activity's volume control stream, showing the system UI and playing a sound.
 */
package app.ui;

import android.media.AudioManager;
import android.view.View;

import app.attachment.ViewCallback;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.widget.SliderSetting;

public final class VolumeSliderListener implements ViewCallback
{
	public final PTTActivity activity;

	public VolumeSliderListener(PTTActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onViewClicked(View v)
	{
		SliderSetting p = (SliderSetting) v;
		double percentageVolume = p.getValue();
		double maxVolume = activity.audioManager.getStreamMaxVolume(activity.getVolumeControlStream());
		// For example, 50% of a maximum of 15 gives 7.5, truncated to 7.
		double newVolume = (percentageVolume * maxVolume) / 100;
		int nv = (int) newVolume;
		// A small nonzero percentage, such as 3% of 15 = 0.45, truncates to 0 and is raised to 1
		// so the stream is not muted.
		if (nv == 0 && p.getValue() > 0)
		{
			nv = 1;
		}
		activity.audioManager.setStreamVolume(activity.getVolumeControlStream(), nv, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
	}
}
