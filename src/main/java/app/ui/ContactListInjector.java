package app.ui;

/**
 * HiltFragment2 casts its component to this type, so the component must implement it.
 */
public interface ContactListInjector
{
    void inject(final SubMainFragment fragment);
}
