/*
 * Answers the two LocationChecker queries: a() is delegated to the ProviderChecker, while b()
 * consults the ModeChecker only when the override flag and SDK versions require it.
 */
package app.location;

public class SettingsLocationChecker implements LocationChecker {
    public final ModeChecker modeChecker;
    public final ProviderChecker providerChecker;
    public final int sdkVersion;
    public final int targetSdkVersion;
    public final boolean ignoreSdkCheck;

    public SettingsLocationChecker(ModeChecker modeChecker,
                                   ProviderChecker providerChecker,
                                   int sdkVersion,
                                   int targetSdkVersion,
                                   boolean ignoreSdkCheck) {
        this.modeChecker = modeChecker;
        this.providerChecker = providerChecker;
        this.sdkVersion = sdkVersion;
        this.targetSdkVersion = targetSdkVersion;
        this.ignoreSdkCheck = ignoreSdkCheck;
    }

    @Override
    public boolean a() {
        return providerChecker.a();
    }

    /**
     * Returns true when the SDK versions do not call for the mode check,
     * otherwise the result of the mode checker.
     */
    @Override
    public boolean b() {
        // The && binds tighter than ||. For example, target 28 and sdk 22 give true without
        // calling modeChecker, while target 30 and sdk 21 fall through to modeChecker.a() unless
        // ignoreSdkCheck is set.
        final boolean apiVersionChecksCanBeIgnored = ignoreSdkCheck || targetSdkVersion < 29 && sdkVersion < 23;
        return apiVersionChecksCanBeIgnored || modeChecker.a();
    }
}
