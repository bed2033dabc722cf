/*
 * Gets the location state from the library as a QualitySettings object, puts it into a switch and
 * three radio buttons, and writes changes back through the native settings object. The controls
 * come from onCreateView, so the other methods rely on it having run. onPause also relies on
 * onPttReady having set the settings. Each write notifies the listeners registered on that
 * QualitySettings.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Switch;

import app.attachment.FileLogger;
import app.click.QualitySettings;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.widget.SwitchSetting;

/**
 * Location settings screen: a sharing switch (setting 13) and a three-way quality choice (setting
 * 59). They are loaded in onPttReady and saved in onPause.
 */
public class PresenceSettingsFragment extends PTTFragment {
    public SwitchSetting locationCheckbox;
    public RadioButton lowButton;
    public RadioButton mediumButton;
    public QualitySettings settings;
    public RadioButton highButton;

    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(com.tigoptt.ptt.R.string.Settings_Location);
    }

    @Override
    public void onPttReady() {
        super.onPttReady();
        PttpLib.Companion companion = PttpLib.Companion;
        // Kept for onPause; if onPttReady never runs, it stays null and onPause only logs an
        // error.
        this.settings = companion.getInstance(getAppContext()).getLocationState();
        // With no view there are no controls to fill. The settings reference is still kept so that
        // onPause can save.
        if (this.getView() == null) {
            FileLogger.warn("SettingsPresenceFragment", this + ".loadSettings(): Trying to loadSettings for empty View.");
        } else {
            this.locationCheckbox.getViewCheckBox().setChecked(this.settings.isFeatureEnabled());
            PttpLib pttpLib = companion.getInstance(getAppContext());
            // When setting 13 is blocked, only the switch inside the SwitchSetting is disabled, so
            // its state is shown but locked.
            if (pttpLib.isSettingBlocked(13)) {
                ((Switch) this.locationCheckbox.findCachedView(com.tigoptt.ptt.R.id.checkbox)).setEnabled(false);
            }
            // The value from getQualityLow is matched, ignoring case, against the high and medium
            // values. Anything else checks the low button. Example: a value equal to
            // getQualityMedium checks medium.
            String quality = this.settings.getQualityLow();
            FileLogger.info("SettingsPresenceFragment", this + ".loadSettings(): " + quality);
            if (quality.equalsIgnoreCase(this.settings.getQualityHigh())) {
                this.highButton.setChecked(true);
            } else if (quality.equalsIgnoreCase(this.settings.getQualityMedium())) {
                this.mediumButton.setChecked(true);
            } else {
                this.lowButton.setChecked(true);
            }
            // Blocking setting 59 disables all three buttons and leaves the loaded choice visible.
            if (pttpLib.isSettingBlocked(59)) {
                this.highButton.setEnabled(false);
                this.mediumButton.setEnabled(false);
                this.lowButton.setEnabled(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.layoutId = com.tigoptt.ptt.R.layout.settings_presence;
        // Inflated without attaching; the host adds the returned view itself.
        View inflate = layoutInflater.inflate(com.tigoptt.ptt.R.layout.settings_presence, viewGroup, false);
        FileLogger.debug("SettingsPresenceFragment", this + ".onCreateView()");
        if (inflate == null) {
            return null;
        }
        this.locationCheckbox = (SwitchSetting) inflate.findViewById(com.tigoptt.ptt.R.id.presence_location_checkbox);
        this.lowButton = (RadioButton) inflate.findViewById(com.tigoptt.ptt.R.id.radio_button_low);
        this.mediumButton = (RadioButton) inflate.findViewById(com.tigoptt.ptt.R.id.radio_button_medium);
        this.highButton = (RadioButton) inflate.findViewById(com.tigoptt.ptt.R.id.radio_button_high);
        return inflate;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.settings != null) {
            String defaultQuality = "Low";
            String quality;
            if (this.highButton.isChecked()) {
                quality = this.settings.getQualityHigh();
            } else if (this.mediumButton.isChecked()) {
                quality = this.settings.getQualityMedium();
            } else {
                // When neither high nor medium is checked, the value saved is setting 49 from the
                // native settings, or "Low" when no native settings exist.
                PttpSettings pttpSettings = this.settings.settings;
                if (pttpSettings != null) {
                    quality = pttpSettings.getString(49);
                } else {
                    quality = "Low";
                }
            }
            FileLogger.info("SettingsPresenceFragment", this + ".saveSettings(): " + quality);
            // setting 13: location sharing on/off
            QualitySettings qualitySettings = this.settings;
            boolean enabled = this.locationCheckbox.getViewCheckBox().isChecked();
            // The value is written only when the switch differs from the current state. An
            // unchanged screen sends nothing, and listeners hear onStateChanged only on a real
            // change.
            if (qualitySettings.settings != null && qualitySettings.isFeatureEnabled() != enabled) {
                PttpSettings pttpSettings = qualitySettings.settings;
                PttpModuleJNI.PttpSettings_setBool(pttpSettings.swigCPtr, pttpSettings, 13, enabled);
                for (QualitySettings.QualityListener listener : qualitySettings.listeners) {
                    listener.onStateChanged(enabled);
                }
            }
            // setting 59: location quality, only stored when it is one of the known values
            QualitySettings qualitySettings2 = this.settings;
            // A quality equal to getQualityLow is not stored. Otherwise it must match the high
            // value, the medium value or the setting 49 fallback; if not, the method returns
            // before writing. Example: with high checked, the quality equals getQualityHigh, so it
            // is stored under 59 and every listener's onStart runs.
            if (qualitySettings2.settings != null && !quality.equalsIgnoreCase(qualitySettings2.getQualityLow())) {
                if (!quality.equalsIgnoreCase(qualitySettings2.getQualityHigh()) && !quality.equalsIgnoreCase(qualitySettings2.getQualityMedium())) {
                    PttpSettings pttpSettings = qualitySettings2.settings;
                    // The fallback is worked out again the same way as above: setting 49, or
                    // defaultQuality when there are no native settings.
                    if (!quality.equalsIgnoreCase(pttpSettings != null ? pttpSettings.getString(49) : defaultQuality)) {
                        return;
                    }
                }
                PttpSettings pttpSettings = qualitySettings2.settings;
                PttpModuleJNI.PttpSettings_setString(pttpSettings.swigCPtr, pttpSettings, 59, quality);
                for (QualitySettings.QualityListener listener : qualitySettings2.listeners) {
                    listener.onStart();
                }
            }
            return;
        }
        // Reached only when onPttReady has not set the settings, so nothing is saved.
        FileLogger.error("SettingsPresenceFragment", this + ".saveSettings(): Couldn't save settings because mSettings=null");
    }
}
