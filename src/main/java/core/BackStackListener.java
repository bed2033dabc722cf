package core;

import androidx.fragment.app.FragmentManager;

import com.dornefen.ptt.PTTActivity;

/** After each back stack change the activity follows the fragment now on top: its field and the title. */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final PTTActivity activity;

    public BackStackListener(PTTActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        activity.mCurrentFragment = activity.getCurrentFragment();
        activity.syncActionBarTitle();
    }
}
