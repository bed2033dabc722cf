/*
 * A settings screen for call options. onCreate picks the layout and maps each switch view id to a
 * numeric setting id. onViewCreated then looks up the six switches through a per-fragment view
 * cache and binds each with bindSwitchSetting. Clicks pass through onViewClicked, which stops the
 * incoming-call and auto-answer switches from both staying checked before the superclass handles
 * the click. The cache is emptied in onDestroyView and clearViews, so no view outlives the layout
 * it came from.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpLicense;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.click.PttLicense;
import kotlin.Pair;

public final class CallSettingsFragment extends AbstractSettingsFragment {
	public Map<Integer, View> viewCache5 = new LinkedHashMap<Integer, View>();

	@Override
	public String getSubtitle() {
		String subtitle = DornefenPushToTalk.getStringById(R.string.settings_calls);
		return subtitle;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		layoutId = R.layout.settings_calls;
		// switch view id -> setting id
		setIdMap(kotlin.collections.MapsKt.hashMapOf(new Pair[]{new Pair(R.id.incomingCallButton, 3), new Pair(R.id.incomingCallbackButton, 2), new Pair(R.id.autoAnswerButton, 1), new Pair(R.id.autoChangeActiveCallButton, 64), new Pair(R.id.voiceRecordingButton, Integer.valueOf(114)), new Pair(R.id.radioModeButton, 97)}));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCache5.clear();
	}

	/**
	 * Caches only hits. The result is null when getView() is null or the id is absent, and since
	 * misses are not stored, a later call looks again.
	 */
	public View findSettingView(int id) {
		Map<Integer, View> cache = viewCache5;
		View result = cache.get(id);
		if (result == null) {
			View view = getView();
			result = null;
			if (view != null) {
				View found = view.findViewById(id);
				if (found != null) {
					cache.put(id, found);
					result = found;
				}
			}
		}
		return result;
	}

	@Override
	public void onViewClicked(View view) {
		// incoming call and auto answer exclude each other: keep the one just clicked
		if (((SwitchSetting)findSettingView(R.id.incomingCallButton)).getChecked() && ((SwitchSetting)findSettingView(R.id.autoAnswerButton)).getChecked()) {
			// Only a click on the incoming-call switch keeps it. A click on any other view while
			// both are checked, not just on auto answer, turns incoming call off.
			if (view.getId() == R.id.incomingCallButton) { ((SwitchSetting)findSettingView(R.id.autoAnswerButton)).setChecked(false); } else { ((SwitchSetting)findSettingView(R.id.incomingCallButton)).setChecked(false); }
		}
		super.onViewClicked(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SwitchSetting setting = (SwitchSetting)findSettingView(R.id.incomingCallButton);
		bindSwitchSetting(setting);
		setting = (SwitchSetting)findSettingView(R.id.incomingCallbackButton);
		bindSwitchSetting(setting);
		setting = (SwitchSetting)findSettingView(R.id.autoAnswerButton);
		bindSwitchSetting(setting);
		setting = (SwitchSetting)findSettingView(R.id.autoChangeActiveCallButton);
		bindSwitchSetting(setting);
		setting = (SwitchSetting)findSettingView(R.id.voiceRecordingButton);
		bindSwitchSetting(setting);
		setting = (SwitchSetting)findSettingView(R.id.radioModeButton);
		bindSwitchSetting(setting);
		PttpLicense license = PttLicense.getInstance();
		// The voice-recording switch is bound above and then hidden (8 is View.GONE) when the
		// license reports voice recording off.
		if (!PttpModuleJNI.PttpLicense_isVoiceRecordingOn(license.swigCPtr, license)) { ((SwitchSetting)findSettingView(R.id.voiceRecordingButton)).setVisibility(8); }
	}

	@Override
	public void clearViews() {
		// After clearing, the next findSettingView call looks the id up in the current view again.
		viewCache5.clear();
	}
}
