package app.ui;

import android.os.Bundle;
import android.view.View;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.tuple.Pair;
import app.collection.MapUtils;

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
	public void T(Bundle bundle) {
		super.T(bundle);
		layoutId = R.layout.settings_behaviour;
		// switch view id -> setting id
		setIdMap(MapUtils.toHashMap(new Pair[]{new Pair(R.id.autoStartButton, 39), new Pair(R.id.autoConnectButton, 31), new Pair(R.id.wakeUpScreenButton, 40), new Pair(R.id.foregroundButton, 41)}));
	}

	@Override
	public void X() {
		super.X();
		// Cached views belong to the old view tree. Clearing forces fresh lookups.
		viewCache4.clear();
	}

	/**
	 * Returns the view for an id and caches only hits. The result is null when J is null or the id
	 * is absent, and because misses are not cached, a later call tries again.
	 */
	public View findSettingView(int id) {
		Map<Integer, View> cache = viewCache4;
		View result = cache.get(id);
		if (result == null) {
			View view = J;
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
	public void j0(View view, Bundle savedInstanceState) {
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
