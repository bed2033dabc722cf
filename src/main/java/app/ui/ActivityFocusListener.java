/*
 * Hides the fragment's tabs while the watched view holds focus and shows them again when focus
 * leaves, through setTabsVisibility on the stored ContactsFragment.
 */
package app.ui;

import android.view.View;

public final class ActivityFocusListener implements View.OnFocusChangeListener
{
    public final ContactsFragment f;

    /**
     * Creates a ActivityFocusListener object.
     */
    public ActivityFocusListener(ContactsFragment f) {
        this.f = f;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus) {
            f.setTabsVisibility(View.GONE);
        }
        else {
            f.setTabsVisibility(View.VISIBLE);
        }
    }
}
