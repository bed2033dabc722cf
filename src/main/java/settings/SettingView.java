package settings;

import app.attachment.ViewCallback;

/**
 * A settings control (SwitchSetting, SliderSetting) that AbstractSettingsFragment binds to a
 * numeric setting: it reports value changes and can be disabled when the setting is blocked.
 */
public interface SettingView {
    void setOnValueChangeListener(ViewCallback listener);

    void disable();
}
