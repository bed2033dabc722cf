/*
 * Base class for settings screens that tie on-screen switches and sliders to numbered native
 * settings. A subclass supplies a map from view ids to setting ids through setIdMap and then calls
 * bindSwitchSetting or bindSliderSetting. These load the current value and register this fragment
 * as the change listener. Each change then reaches onViewClicked, which writes the new value
 * through JNI, and onPause calls the native sync. onCreate must run first, because it fetches the
 * shared service and the settings object.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.widget.SliderSetting;
import com.dornefen.widget.SwitchSetting;

import app.attachment.FileLogger;
import app.attachment.ViewCallback;
import settings.SettingView;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractSettingsFragment extends PTTFragment implements ViewCallback {
    /**
     * Insertion-ordered cache of views, emptied in onDestroyView so that views from a destroyed
     * hierarchy are not reused.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Maps a view id to a native setting id; setIdMap replaces the whole map rather than merging
     * entries into it.
     */
    public HashMap<Integer, Integer> idBySettingId = new HashMap<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        PttpLib pttp = PttpLib.Companion.getInstance(getAppContext());
        DornefenPushToTalk app = DornefenPushToTalk.instance;
        // When the app has no service yet, PTTService.instance is stored on the app, so later
        // fragments read the same service.
        if (app.pttService == null) {
            app.pttService = PTTService.instance;
        }
        this.pttService = app.pttService;
        // May be null; every later read or write checks for that before touching the native
        // object.
        this.pttSettings = pttp.getSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearViews();
    }

    public final void setIdMap(HashMap<Integer, Integer> hashMap) {
        this.idBySettingId = hashMap;
    }

    public final Integer lookupSettingId(int i) {
        // The int view id is boxed for the lookup; an unmapped id returns null, which callers
        // treat as "not a setting".
        return this.idBySettingId.get(i);
    }

    @Override
    public void onPause() {
        super.onPause();

        PttpSettings settings = this.pttSettings;
        if (settings != null) {
            // Passes the native pointer and the wrapper to the sync call on each pause, after the
            // writes made by onViewClicked while the screen was shown.
            PttpModuleJNI.PttpSettings_sync(settings.swigCPtr, settings);
        }

    }

    @Override
    public void onViewClicked(View view) {
        // The control type decides which native setter is used: switches write a boolean and
        // sliders write an int.
        if (view instanceof SwitchSetting) {
            SwitchSetting switchSetting = (SwitchSetting) view;
            if (this.pttSettings != null) {
                PttpSettings pttpSettings = this.pttSettings;
                Integer settingId = lookupSettingId(switchSetting.getId());
                // Switches and sliders without an entry in the id map are ignored. The null check
                // runs before the native write.
                if (settingId == null) return;
                PttpModuleJNI.PttpSettings_setBool(pttpSettings.swigCPtr, pttpSettings, settingId.intValue(), switchSetting.getChecked());
            }
        } else if (view instanceof SliderSetting) {
            SliderSetting sliderSetting = (SliderSetting) view;
            if (this.pttSettings != null) {
                PttpSettings pttpSettings2 = this.pttSettings;
                Integer settingId = lookupSettingId(sliderSetting.getId());
                if (settingId == null) return;
                PttpModuleJNI.PttpSettings_setInt(pttpSettings2.swigCPtr, pttpSettings2, settingId.intValue(), sliderSetting.getValue());
            }
        } else {
            FileLogger.debug("AbstractSettingsFragment", "Uknown SettingControl type");
        }
    }

    public final void bindSwitchSetting(SwitchSetting switchSetting) {
        Integer lookupSettingId = lookupSettingId(switchSetting.getId());
        if (lookupSettingId != null) {
            PttpSettings pttpSettings = this.pttSettings;
            // A mapped switch shows false when no settings object is available; an unmapped switch
            // keeps the state from its layout.
            switchSetting.setChecked(pttpSettings == null ? false : pttpSettings.getBool(lookupSettingId));
        }
        // Called even when the id is null, so the change listener is still registered, but the
        // blocked check is skipped.
        bindSetting(switchSetting, lookupSettingId);
    }

    public final void bindSetting(SettingView settingView, Integer num) {
        settingView.setOnValueChangeListener(this);
        PttpLib pttpLib = PttpLib.Companion.getInstance(getAppContext());

        // Settings that the library reports as blocked stay visible but disabled.
        if (num != null && pttpLib.isSettingBlocked(num)) {
            settingView.disable();
        }
    }

    public final void bindSliderSetting(SliderSetting sliderSetting) {
        Integer lookupSettingId = lookupSettingId(sliderSetting.getId());
        if (lookupSettingId != null) {
            PttpSettings pttpSettings = this.pttSettings;
            if (pttpSettings != null) {
                // Unlike a switch, a slider keeps its current value when the settings object is
                // null.
                sliderSetting.setValue(pttpSettings.getInt(lookupSettingId));
            }
        }
        bindSetting(sliderSetting, lookupSettingId);
    }

    public void clearViews() {
        this.viewCache.clear();
    }
}
