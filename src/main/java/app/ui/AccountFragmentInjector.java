package app.ui;

/**
 * Injector of {@link AccountFragment}; the fragment component implements it.
 */
public interface AccountFragmentInjector {
    void injectAccountFragment(AccountFragment fragment);
}
