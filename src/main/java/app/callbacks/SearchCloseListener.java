package app.callbacks;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import app.ui.PTTFragment;

/**
 * Closing the contact search brings the main tabs back; returning false lets the search view
 * clear and collapse itself as usual.
 */
public final class SearchCloseListener implements SearchView.OnCloseListener {
    public final PTTFragment fragment;

    public SearchCloseListener(PTTFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        fragment.setTabsVisibility(View.VISIBLE);
        return false;
    }
}
