/*
 * Top-level settings menu. Once its view exists, it hooks seven buttons to itself, and a click
 * opens the matching settings screen by adding a new fragment to the host activity. Views are
 * looked up through a cache keyed by id. The cache is cleared when the view is destroyed, so a
 * recreated view never gets old references. The options menu is emptied while this screen is
 * shown.
 */
package app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import app.attachment.FileLogger;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.widget.ButtonSetting;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SettingsFragment extends PTTFragment implements View.OnClickListener {
    /**
     * Maps view id to view and is filled by findCachedView. Its entries belong to the current view
     * hierarchy only.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public String getSubtitle() {
        String stringById = DornefenPushToTalk.getStringById(com.tigoptt.ptt.R.string.Menu_Settings);
        return stringById;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.layoutId = com.tigoptt.ptt.R.layout.settings;
        // Needed for onCreateOptionsMenu to be called, which is where the menu is cleared.
        setHasOptionsMenu(true);
    }

    /**
     * Finds views by id under the root view. Misses are not cached, so a null result is looked
     * up again on the next call.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View view2 = this.getView();
        if (view2 != null && (view = view2.findViewById(i)) != null) {
            map.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item in the menu passed in, so this screen shows no options.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the map would keep views from the destroyed hierarchy and return them
        // after the view is recreated.
        this.viewCache.clear();
    }

    /**
     * All seven buttons share this fragment as their listener, and onClick tells them apart by
     * view id. Each lookup is cast to ButtonSetting.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        ((ButtonSetting) findCachedView(com.tigoptt.ptt.R.id.behaviourButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(com.tigoptt.ptt.R.id.callsButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(com.tigoptt.ptt.R.id.audioButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(com.tigoptt.ptt.R.id.deviceButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(com.tigoptt.ptt.R.id.locationButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(com.tigoptt.ptt.R.id.accessoriesButton)).setOnClickListener(this);
        ((ButtonSetting) findCachedView(com.tigoptt.ptt.R.id.appearanceButton)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        PTTFragment fragment = null;
        // Each known id creates a new settings fragment on every click; for example,
        // locationButton opens a PresenceSettingsFragment. An unknown id only logs and opens
        // nothing.
        switch (view.getId()) {
            case com.tigoptt.ptt.R.id.accessoriesButton:
                fragment = new BluetoothSettingsFragment();
                break;
            case com.tigoptt.ptt.R.id.appearanceButton:
                fragment = new AppearanceSettingsFragment();
                break;
            case com.tigoptt.ptt.R.id.audioButton:
                fragment = new AudioSettingsFragment();
                break;
            case com.tigoptt.ptt.R.id.behaviourButton:
                fragment = new BehaviourSettingsFragment();
                break;
            case com.tigoptt.ptt.R.id.callsButton:
                fragment = new CallSettingsFragment();
                break;
            case com.tigoptt.ptt.R.id.deviceButton:
                fragment = new SettingsDevicesFragment();
                break;
            case com.tigoptt.ptt.R.id.locationButton:
                fragment = new PresenceSettingsFragment();
                break;
            default:
                FileLogger.debug("SettingsFragment", "Unknown button clicked");
                break;
        }
        if (fragment != null) {
            // With no activity, such as when the fragment is detached, the chosen fragment is
            // dropped.
            PTTActivity pttActivity = getPttActivity();
            if (pttActivity != null) {
                pttActivity.addFragment(fragment);
            }
        }
    }
}
