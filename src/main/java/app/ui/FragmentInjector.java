package app.ui;

/**
 * Injects the fields of an {@link AccountFragment}; implemented by the fragment component.
 */
public interface FragmentInjector {
    void injectAccountFragment(AccountFragment accountFragment);
}
