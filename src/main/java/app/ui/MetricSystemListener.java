/*
 * Stores the metric-system choice from the appearance settings radio group in the native PTT
 * settings each time the checked button changes.
 */
package app.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.tigoptt.ptt.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * Listener that is responsible for changing the Metric System for the UI in the settings.
 */
public final class MetricSystemListener implements RadioGroup.OnCheckedChangeListener {
        public final PttpLib pttpLib;
        public final AppearanceSettingsFragment settingsFragment;

        public MetricSystemListener(PttpLib pttpLib, AppearanceSettingsFragment settingsFragment) {
                this.pttpLib = pttpLib;
                this.settingsFragment = settingsFragment;
        }

        @Override
        public final void onCheckedChanged(RadioGroup radioGroup, int i) {
                boolean metricSystem;
                PttpLib pttpLib = this.pttpLib;
                AppearanceSettingsFragment settingsFragment = this.settingsFragment;
                int unsetLayout = AppearanceSettingsFragment.UNSET_LAYOUT;
                // These checks throw if either captured reference is null.
                Intrinsics.checkNotNullParameter(pttpLib, "$pttpLib");
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                View findCachedView = settingsFragment.findCachedView(R.id.MetricSystemMode);
                // The checked id i is not used; the value comes from whether the MetricSystemMode
                // button is checked, so any other checked button stores false.
                if (((RadioButton) findCachedView).isChecked()) {
                        metricSystem = true;
                } else {
                        metricSystem = false;
                }
                PttpSettings settings = pttpLib.getSettings();
                // Without a settings object nothing is stored; otherwise boolean key 65 is written
                // through JNI on the native settings pointer.
                if (settings != null) {
                        PttpModuleJNI.PttpSettings_setBool(settings.swigCPtr, settings, 65, metricSystem);
                }
        }
}
