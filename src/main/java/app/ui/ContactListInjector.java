package app.ui;

/**
 * Hilt_SubMainFragment casts its component to this type, so the component must implement it.
 */
public interface ContactListInjector
{
    void inject(final SubMainFragment fragment);
}
