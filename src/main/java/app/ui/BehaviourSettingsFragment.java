package app.ui;

import android.os.Bundle;
import android.view.View;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * Settings page for the behaviour switches. Each switch's view id maps to a numeric setting id
 * through setIdMap.
 */
public final class BehaviourSettingsFragment extends AbstractSettingsFragment {
	public Map<Integer, View> viewCache4 = new LinkedHashMap<Integer, View>();

	@Override
	public String getSubtitle() {
		String subtitle = DornefenPushToTalk.getStringById(R.string.settings_behaviour);
		return subtitle;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		layoutId = R.layout.settings_behaviour;
		// switch view id -> setting id
		setIdMap(kotlin.collections.MapsKt.hashMapOf(new Pair[]{new Pair(R.id.autoStartButton, 39), new Pair(R.id.autoConnectButton, 31), new Pair(R.id.wakeUpScreenButton, 40), new Pair(R.id.foregroundButton, 41)}));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cached views belong to the old view tree. Clearing forces fresh lookups.
		viewCache4.clear();
	}

	/**
	 * Returns the view for an id and caches only hits. The result is null when getView() is null or the id
	 * is absent, and because misses are not cached, a later call tries again.
	 */
	public View findSettingView(int id) {
		Map<Integer, View> cache = viewCache4;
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

	/**
	 * Every id must exist in the layout, otherwise null is handed to bindSwitchSetting.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SwitchSetting setting = (SwitchSetting)findSettingView(R.id.autoStartButton);
		bindSwitchSetting(setting);
		setting = (SwitchSetting)findSettingView(R.id.autoConnectButton);
		bindSwitchSetting(setting);
		setting = (SwitchSetting)findSettingView(R.id.wakeUpScreenButton);
		bindSwitchSetting(setting);
		setting = (SwitchSetting)findSettingView(R.id.foregroundButton);
		bindSwitchSetting(setting);
	}

	@Override
	public void clearViews() {
		viewCache4.clear();
	}
}
