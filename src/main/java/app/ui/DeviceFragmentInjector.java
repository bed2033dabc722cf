package app.ui;

/**
 * Injection entry point that Hilt_SettingsDevicesFragment uses for SettingsDevicesFragment.
 */
public interface DeviceFragmentInjector {
    void injectDeviceFragment(SettingsDevicesFragment settingsDevicesFragment);
}
