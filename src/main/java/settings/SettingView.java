package settings;

import app.attachment.ViewCallback;

/**
 * A settings row (slider or switch) that a settings screen binds: it reports value changes to the
 * listener and can be disabled when the setting is blocked.
 */
public interface SettingView {
    void disable();

    void setOnValueChangeListener(ViewCallback listener);
}
