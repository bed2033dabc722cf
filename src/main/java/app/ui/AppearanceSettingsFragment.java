/*
 * Builds the appearance settings screen, which has a switch for the talk button and a choice
 * between metric and imperial units. onCreate sets the layout and passes the base class a
 * one-entry map from the showTalkButton view id to 42. onViewCreated binds that switch and checks
 * the radio button that matches the library's stored unit system. It then attaches a
 * MetricSystemListener to the radio group. All view lookups go through findCachedView, whose cache
 * is emptied whenever the view hierarchy goes away.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpLib;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppearanceSettingsFragment extends AbstractSettingsFragment {

    /**
     * Maps view ids to views found in the current view hierarchy; entries become stale once that
     * hierarchy is destroyed.
     */
    public Map<Integer, View> viewCache3 = new LinkedHashMap<>();
    public static final int UNSET_LAYOUT = 0;

    @Override
    public String getSubtitle() {
        String stringResource = DornefenPushToTalk.getStringById(R.string.settings_appearance);
        Intrinsics.checkNotNullExpressionValue(stringResource, "getStringResource(R.string.settings_appearance)");
        return stringResource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = R.layout.settings_appearance;
        // setIdMap takes the showTalkButton view id and the value 42 as a pair; this method says
        // nothing more about what 42 stands for.
        HashMap<Integer, Integer> map = MapsKt.hashMapOf( new Pair<Integer, Integer>(R.id.showTalkButton, 42));
        setIdMap(map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, findCachedView would keep returning views from the destroyed layout after
        // the view is recreated.
        this.viewCache3.clear();
    }

    /**
     * Only views that are found get cached. A missing view or null getView() returns null without caching,
     * so the next call looks again.
     */
    public View findCachedView(int viewId) {
        Map<Integer, View> cache = this.viewCache3;
        View cachedView = cache.get(viewId);
        if (cachedView == null) {
            View localView = getView();
            if (localView != null) {
                View view = localView.findViewById(viewId);
                if (view != null) {
                    cache.put(viewId, view);
                    return view;
                }
            }
            cachedView = null;
        }

        return cachedView;
    }

    @Override
    public void clearViews() {
        this.viewCache3.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        SwitchSetting showTalkButton = (SwitchSetting) findCachedView(R.id.showTalkButton);
        // findCachedView returns null when the layout has no such view, so this check fails at
        // once instead of inside bindSwitchSetting.
        Intrinsics.checkNotNullExpressionValue(showTalkButton, "showTalkButton");
        bindSwitchSetting(showTalkButton);

        PttpLib pttpLib  = PttpLib.Companion.getInstance(getAppContext());

        // Exactly one of the two buttons ends up checked, and this happens before the listener is
        // attached below, so these changes are not reported to it.
        if (pttpLib.isMetricSystem()) {
            ((RadioButton) findCachedView(R.id.MetricSystemMode)).setChecked(true);
            ((RadioButton) findCachedView(R.id.ImperialSystemMode)).setChecked(false);
        } else {
            ((RadioButton) findCachedView(R.id.MetricSystemMode)).setChecked(false);
            ((RadioButton) findCachedView(R.id.ImperialSystemMode)).setChecked(true);
        }

        RadioGroup radioGroup = (RadioGroup) findCachedView(R.id.MetricSystemRadioGroup);
        radioGroup.setOnCheckedChangeListener(new MetricSystemListener(pttpLib, this));
    }
}
