/*
 * Builds a new SettingsLocationChecker on each get() call from five providers, reading each once
 * per call in the constructor's order. A later call therefore picks up whatever the providers
 * return at that time.
 */
package app.location;

public final class SettingsLocationCheckerFactory implements d2.c_2 {
    public final e2.a_2<ModeChecker> modeCheckerProvider;
    public final e2.a_2<ProviderChecker> providerCheckerProvider;
    public final e2.a_2<Integer> sdkVersionProvider;
    public final e2.a_2<Integer> targetSdkVersionProvider;
    public final e2.a_2<Boolean> ignoreSdkCheckProvider;

    public SettingsLocationCheckerFactory(e2.a_2<ModeChecker> modeCheckerProvider,
                                          e2.a_2<ProviderChecker> providerCheckerProvider,
                                          e2.a_2<Integer> sdkVersionProvider,
                                          e2.a_2<Integer> targetSdkVersionProvider,
                                          e2.a_2<Boolean> ignoreSdkCheckProvider) {
        this.modeCheckerProvider = modeCheckerProvider;
        this.providerCheckerProvider = providerCheckerProvider;
        this.sdkVersionProvider = sdkVersionProvider;
        this.targetSdkVersionProvider = targetSdkVersionProvider;
        this.ignoreSdkCheckProvider = ignoreSdkCheckProvider;
    }

    @Override
    public Object get() {
        // The Integer and Boolean results are unboxed into int and boolean parameters, so a
        // provider that returns null makes get() throw NullPointerException.
        return new SettingsLocationChecker(
                modeCheckerProvider.get(),
                providerCheckerProvider.get(),
                sdkVersionProvider.get(),
                targetSdkVersionProvider.get(),
                ignoreSdkCheckProvider.get());
    }
}
