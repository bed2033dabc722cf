package app.ui;

/**
 * Injection entry point that HiltFragmentBase uses for SettingsDevicesFragment.
 */
public interface DeviceFragmentInjector {
    void injectDeviceFragment(SettingsDevicesFragment settingsDevicesFragment);
}
