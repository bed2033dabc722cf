/*
 * Shows and binds the audio settings screen. onCreate picks the layout and hands setIdMap seven
 * setting view ids, each paired with a number. onViewCreated looks those same seven views up,
 * binds each switch or slider, and wires a system volume slider as a 0–100 percentage of the host
 * activity's volume control stream. It then reloads the audio engine's players and attaches
 * test-icon click handlers to the four floor-tone switches. Views found by findSettingView are
 * cached in settingViews until the view hierarchy is destroyed. audioControl must be set before
 * onViewCreated runs, because getAudioControl throws while it is null.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.click.ClickAction;
import app.click.PttAudioManager;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.widget.SliderSetting;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

/**
 * Fragment controlling audio settings.
 *
 */
public final class AudioSettingsFragment extends Hilt_AudioSettingsFragment
{
	public static final int ZERO_INDEX = 0;
	/**
	 * Read through getAudioControl, which throws instead of returning null while this is unset.
	 */
	public PttAudioManager audioControl;

	/**
	 * Cache of looked-up views keyed by view id, filled by findSettingView and emptied by
	 * onDestroyView and clearViews.
	 */
	public Map<Integer, View> settingViews = new LinkedHashMap<Integer, View>();

	@Override
	public String getSubtitle()
	{
		String stringResource = DornefenPushToTalk.getStringById(R.string.settings_audio);
		// Throws if the string lookup returns null, so getSubtitle never returns null.
		Intrinsics.checkNotNullExpressionValue(stringResource, "getStringResource(R.string.settings_audio)");
		return stringResource;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		layoutId = R.layout.settings_audio;
		// The keys are the same seven view ids that onViewCreated binds; a setting added to the
		// layout needs an entry here as well as a bind call there.
		setIdMap(kotlin.collections.MapsKt.hashMapOf(new Pair<Integer, Integer>(R.id.switchEchoNoiseCancellation, 60), new Pair<Integer, Integer>(R.id.sliderAmplifyPlaybackVolume, 43), new Pair<Integer, Integer>(R.id.sliderAmplifyRecordingVolume, 46), new Pair<Integer, Integer>(R.id.switchFloorGranted, 15), new Pair<Integer, Integer>(R.id.switchFloorRelease, 16), new Pair<Integer, Integer>(R.id.switchFloorTaken, 17), new Pair<Integer, Integer>(R.id.switchFloorRevoke, 18)));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Emptied here so that after the view is recreated, findSettingView searches the new root
		// instead of returning views from the destroyed hierarchy.
		settingViews.clear();
	}

	// Looks up a view by id in the fragment's view and caches it
	public View findSettingView(int viewId)
	{
		// Only non-null results are cached. A miss with no root view yet, or an id absent from the
		// layout, returns null and is retried on the next call.
		View view = settingViews.get(viewId);
		if (view == null)
		{
			View root = getView();
			if (root != null)
			{
				view = root.findViewById(viewId);
				if (view != null)
				{
					settingViews.put(viewId, view);
				}
			}
		}
		return view;
	}

	@Override
	public void clearViews() {
		settingViews.clear();
	}

	public final PttAudioManager getAudioControl()
	{
		PttAudioManager audioControl = this.audioControl;
		if (audioControl != null)
		{
			return audioControl;
		}
		else
		{
			// This call always throws; the following throw null only satisfies the compiler's need
			// for a return or throw on this path.
			Intrinsics.throwUninitializedPropertyAccessException("mAudioControl");
			throw null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(view, "view");
		// Each lookup is null-checked before binding, so a layout that lacks one of these views
		// fails here with an exception rather than later inside the bind call.
		SwitchSetting switchType = (SwitchSetting) findSettingView(R.id.switchEchoNoiseCancellation);
		Intrinsics.checkNotNullExpressionValue(switchType, "switchEchoNoiseCancellation");
		bindSwitchSetting(switchType);
		SliderSetting sliderType = (SliderSetting) findSettingView(R.id.sliderAmplifyPlaybackVolume);
		Intrinsics.checkNotNullExpressionValue(sliderType, "sliderAmplifyPlaybackVolume");
		bindSliderSetting(sliderType);
		SliderSetting sliderType2 = (SliderSetting) findSettingView(R.id.sliderAmplifyRecordingVolume);
		Intrinsics.checkNotNullExpressionValue(sliderType2, "sliderAmplifyRecordingVolume");
		bindSliderSetting(sliderType2);
		SwitchSetting switchType2 = (SwitchSetting) findSettingView(R.id.switchFloorGranted);
		Intrinsics.checkNotNullExpressionValue(switchType2, "switchFloorGranted");
		bindSwitchSetting(switchType2);
		SwitchSetting switchType3 = (SwitchSetting) findSettingView(R.id.switchFloorRelease);
		Intrinsics.checkNotNullExpressionValue(switchType3, "switchFloorRelease");
		bindSwitchSetting(switchType3);
		SwitchSetting switchType4 = (SwitchSetting) findSettingView(R.id.switchFloorTaken);
		Intrinsics.checkNotNullExpressionValue(switchType4, "switchFloorTaken");
		bindSwitchSetting(switchType4);
		SwitchSetting switchType5 = (SwitchSetting) findSettingView(R.id.switchFloorRevoke);
		Intrinsics.checkNotNullExpressionValue(switchType5, "switchFloorRevoke");
		bindSwitchSetting(switchType5);
		((SliderSetting) findSettingView(R.id.sliderVolume)).setMax(100);
		// Without a host activity the volume slider keeps its maximum of 100 but gets no value or
		// listener.
		PTTActivity host = getPttActivity();
		if (host != null)
		{
			// Both values are held as doubles so the ratio is not truncated by integer division;
			// for example, volume 7 of 15 gives 7 / 15 * 100 ≈ 46.7, which is set as 46.
			double streamVolume = host.audioManager.getStreamVolume(host.getVolumeControlStream());
			double streamMaxVolume = host.audioManager.getStreamMaxVolume(host.getVolumeControlStream());
			((SliderSetting) findSettingView(R.id.sliderVolume)).setValue((int) ((streamVolume / streamMaxVolume) * 100));
			((SliderSetting) findSettingView(R.id.sliderVolume)).setOnValueChangeListener(new VolumeSliderListener(host));
		}
		// The test icons play the floor-tone players, which the engine otherwise loads only on the first floor request.
		getAudioControl().audioEngine.reloadPlayers();
		((SwitchSetting) findSettingView(R.id.switchFloorGranted)).setOnIconClickListener(new ClickAction(this, 3));
		((SwitchSetting) findSettingView(R.id.switchFloorRelease)).setOnIconClickListener(new ClickHandler(this, 1));
		((SwitchSetting) findSettingView(R.id.switchFloorTaken)).setOnIconClickListener(new ClickHandler2(this, 3));
		((SwitchSetting) findSettingView(R.id.switchFloorRevoke)).setOnIconClickListener(new OnClickDispatcher(this, 3));

	}
}
