package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpSettings;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.tigoptt.ptt.R;

import app.attachment.FileLogger;
import com.dornefen.ptt.fragments.CustomViewPager;
import app.status.AppStatus;

/**
 * Main screen tab host. The three flags record which optional tabs are present, so each add method
 * inserts its tab at most once.
 */
public class MainTabsFragment extends TabHostFragment {
    public boolean mIsMapTabAdded = false;
    public boolean mIsContactsTabAdded = false;
    public boolean mIsChatsTabAdded = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        layoutId = R.layout.maincalls;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // No tabs are added when the parent returns no view.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (view == null) {
            return null;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Without an activity the metrics stay at zero, so wideLayout ends up false.
        wideLayout = displayMetrics.widthPixels * displayMetrics.density > 200.0f;

        // Reset before adding, so flags left over from an earlier view do not make the add methods
        // below skip their tabs.
        mIsMapTabAdded = false;
        mIsContactsTabAdded = false;
        mIsChatsTabAdded = false;

        // Tab order is fixed: Calls, Contacts, Chats, then Map last. Map is tried only for status
        // 3, and addMapTab checks that status again itself.
        addTab(getString(R.string.MainCall_Calls), CommunityMaterial.Icon2.cmd_phone, CallListFragment.class);
        addContactsTab();
        addChatsTab();
        if (AppStatus.getStatus(getActivity()) == 3) {
            addMapTab();
        }

        return view;
    }

    /**
     * Adds the chats tab if messaging is enabled and if it's not added already.
     */
    public void addChatsTab() {
        boolean chatsEnabled = PttpLib.Companion.getInstance(this.getAppContext()).isSetting96Enabled();

        // Do not add the tab if messaging is disabled
        if (mIsChatsTabAdded ||
                !chatsEnabled) {
            return;
        }

        // Add chats tab
        addTab(getString(R.string.MainCall_Messages), CommunityMaterial.Icon.cmd_email, MessagesFragment.class);

        mIsChatsTabAdded = true;
    }

    /**
     * Adds the Contacts tab if setting 95 is enabled (or no settings are loaded) and if it's
     * not added already.
     */
    public void addContactsTab() {
        PttpSettings settings = PttpLib.Companion.getInstance(this.getAppContext()).getSettings();
        // No loaded settings counts as enabled here. The Map tab instead stays off without
        // settings.
        boolean whitelistEnabled = settings == null || settings.getBool(95);

        // Do not add the Contacts tab if the setting is disabled
        if (mIsContactsTabAdded ||
                !whitelistEnabled) {
            return;
        }

        // Add Contacts tab
        addTab(getString(R.string.MainCall_Contacts), CommunityMaterial.Icon.cmd_contacts, ContactsFragment.class);

        mIsContactsTabAdded = true;
    }

    /**
     * Adds the Map tab if the map setting is enabled and if it's not already added.
     */
    public void addMapTab() {
        PttpSettings settings = PttpLib.Companion.getInstance(getAppContext()).getSettings();
        boolean mapEnabled = false;
        if (settings != null) {
            mapEnabled = settings.getBool(83);
        }
        boolean statusAllowsMap = AppStatus.getStatus(getActivity()) == 3;

        // Do not add the Map tab if the map setting is disabled or the app status does not allow it
        if (mIsMapTabAdded ||
                !mapEnabled ||
                !statusAllowsMap) {
            return;
        }

        // Add Map tab
        addTab(getString(R.string.MainCall_Map), CommunityMaterial.Icon2.cmd_map, MapFragment.class);
        mIsMapTabAdded = true;
    }

    public void setCurrentTab(int tab) {
        // Tabs are numbered from 1; 0 stands for no tab
        if (tab == 0) {
            throw new NullPointerException();
        }
        int index = tab - 1;
        // An out-of-range tab is only logged; the current page is left unchanged.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            CustomViewPager pager = this.viewPager;
            pager.setCurrentItem(index, true);
        } else {
            FileLogger.warn("TabHostFragment", "setCurrentTab: Index out of bounds");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saved so that restoring re-adds the same optional tabs.
        bundle.putBoolean("mIsMapTabAdded", mIsMapTabAdded);
        bundle.putBoolean("mIsChatsTabAdded", mIsChatsTabAdded);
        bundle.putBoolean("mIsContactsTabAdded", mIsContactsTabAdded);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        // Restoring is skipped unless the map key was saved. Each add method still checks its own
        // flag and setting, so a tab that is already present or now disabled is not added twice.
        if (bundle != null && bundle.containsKey("mIsMapTabAdded")) {
            if (bundle.getBoolean("mIsMapTabAdded")) {
                addMapTab();
            }
            if (bundle.getBoolean("mIsChatsTabAdded")) {
                addChatsTab();
            }
            if (bundle.getBoolean("mIsContactsTabAdded")) {
                addContactsTab();
            }
        }
        super.onViewStateRestored(bundle);
    }

    @Override
    public boolean handleKeyDown(int i, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. It returns without reaching the parent, and every path
        // returns false.
        if (i == 4) {
            return false;
        }
        super.handleKeyDown(i, event);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogger.debug("MainFragment", "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");
        // The result goes to the fragment of the current tab and is dropped when there is none.
        PTTFragment cf = getCurrentFragment();
        if (cf != null) {
            cf.onActivityResult(requestCode, resultCode, data);
        }
    }
}
