/*
 * Shows the accessories settings screen: a Bluetooth headset title and three switches that mirror
 * the Bluetooth engine held statically on PTTService. onViewCreated reads the adapter, connection,
 * auto-connect and scanning state once. It writes the title through setBluetoothTitleRes and
 * setBluetoothTitleText, sets the switches and attaches their click delegates. onResume refreshes
 * the connection and SCO states shared through static PTTFragment fields and rebuilds the options
 * menu. View lookups go through findCachedView, whose cache is emptied whenever the view hierarchy
 * is torn down so later lookups hit the new layout.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.bluetooth.BtRepository;
import app.bluetooth.ConnectionState;
import app.bluetooth.ScoAudioReceiver;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class BluetoothSettingsFragment extends AbstractSettingsFragment {
        public static final int DEFAULT_FLAG = 0;
        /**
         * Caches views by resource id for findCachedView; the entries are valid only for the
         * current view hierarchy, hence the clearing in onDestroyView and clearViews.
         */
        public Map<Integer, View> viewCache2 = new LinkedHashMap<>();

        @Override
        public String getSubtitle() {
                // Intrinsics throws if the lookup yields null, so callers never receive a null
                // subtitle.
                String string = DornefenPushToTalk.getStringById(R.string.settings_accessories);
                Intrinsics.checkNotNullExpressionValue(string, "getStringResource(R.string.settings_accessories)");
                return string;
        }

        @Override
        public void onCreate(Bundle bundle) {
                super.onCreate(bundle);
                // Set after super.onCreate; selects the accessories layout for this screen.
                this.layoutId = R.layout.settings_accessories;
        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
                // Dropping the cached views here stops findCachedView from handing back views of
                // the destroyed layout once the view is recreated.
                this.viewCache2.clear();
        }

        /**
         * Returns the view with id i, searching under getView() on a cache miss. Only non-null
         * results are cached, so a lookup made before the view exists, or for an id absent from
         * the layout, returns null and is retried on the next call.
         */
        public View findCachedView(int i) {
                Map<Integer, View> map = this.viewCache2;
                View view = map.get(i);
                if (view == null) {
                        View rootView = this.getView();
                        if (rootView != null) {
                                view = rootView.findViewById(i);
                        } else {
                                view = null;
                        }
                        if (view != null) {
                                map.put(i, view);
                        }
                }
                return view;
        }

        /**
         * Resolves string resource i through the PTT activity and hands the text to
         * setBluetoothTitleText; with no activity the text passed on is null.
         */
        public final void setBluetoothTitleRes(int i) {
                String str;
                Activity pttActivity = getPttActivity();
                if (pttActivity != null) {
                        str = pttActivity.getString(i);
                } else {
                        str = null;
                }
                setBluetoothTitleText(str);
        }

        public final void setBluetoothTitleText(String str) {
                String title;
                Activity pttActivity = getPttActivity();
                if (pttActivity != null) {
                        // Inserts str as the single argument of the
                        // SettingsDevices_BluetoothHeadset format, e.g. the text of
                        // bluetooth_connected becomes part of the headset title. With no activity
                        // the title view gets null text.
                        title = pttActivity.getString(R.string.SettingsDevices_BluetoothHeadset, new Object[]{str});
                } else {
                        title = null;
                }
                ((TextView) findCachedView(R.id.textViewBluetoothTitle)).setText(title);
        }

        @Override
        public void onResume() {
                ConnectionState connectionState;
                ScoAudioReceiver.ScoState scoState;
                PTTActivity activity;
                super.onResume();
                // Bluetooth state is read only on API 18 and above. Below that the shared
                // PTTFragment fields are left as they were.
                if (Build.VERSION.SDK_INT >= 18) {
                        PTTService service = this.pttService;
                        if (service != null) {
                                connectionState = service.getConnectionState();
                        } else {
                                connectionState = null;
                        }
                        // A missing service and a null state both fall back to DISCONNECTED, so on
                        // API 18+ the static field shared with other PTTFragment instances is
                        // never left null here.
                        PTTFragment.connectionState = connectionState == null ? ConnectionState.DISCONNECTED : connectionState;
                        PTTService service2 = this.pttService;
                        if (service2 != null) {
                                scoState = service2.getPttStatus();
                        } else {
                                scoState = null;
                        }
                        // Same DISCONNECTED fallback for the SCO state.
                        PTTFragment.pttState = scoState == null ? ScoAudioReceiver.ScoState.DISCONNECTED : scoState;
                        activity = getPttActivity();
                        // Throws if the fragment has no PTT activity at this point; the options
                        // menu is then invalidated after both shared states have changed.
                        Intrinsics.checkNotNull(activity);
                        activity.invalidateOptionsMenu();
                }
        }

        @Override
        public void onViewCreated(View view, Bundle bundle) {
                boolean adapterEnabled;
                boolean enableChecked;
                boolean audioChecked;
                Intrinsics.checkNotNullParameter(view, "view");
                PTTService service = this.pttService;
                // Only the scanning check below can set this to true; it stays false when the
                // service, the API level or the engine is missing.
                boolean buttonChecked = false;
                if (service != null) {
                        // The engine is a static field of PTTService; the instance check above
                        // only gates whether it is read.
                        BtRepository btRepository = PTTService.engine;
                        if (Build.VERSION.SDK_INT >= 18 && btRepository != null) {
                                adapterEnabled = btRepository.isAdapterEnabled();
                        } else {
                                adapterEnabled = false;
                        }
                } else {
                        adapterEnabled = false;
                }
                PTTService service2 = this.pttService;
                ConnectionState connectionState = null;
                if (service2 != null) {
                        connectionState = service2.getConnectionState();
                }
                if (connectionState == null) {
                        connectionState = ConnectionState.DISCONNECTED;
                }
                // Title priority: a disabled adapter wins first, then any state other than READY
                // counts as disconnected, and only READY shows connected. E.g. adapter on with
                // state DISCONNECTED gives bluetooth_disconnected.
                if (!adapterEnabled) {
                        setBluetoothTitleRes(R.string.bluetooth_disabled);
                } else if (connectionState != ConnectionState.READY) {
                        setBluetoothTitleRes(R.string.bluetooth_disconnected);
                } else {
                        setBluetoothTitleRes(R.string.bluetooth_connected);
                }
                // Each switch repeats the same guard: no service, an API level below 18 or no
                // engine leaves it unchecked.
                SwitchSetting enableSwitch = (SwitchSetting) findCachedView(R.id.buttonEnableBluetooth);
                if (this.pttService != null) {
                        BtRepository btRepository2 = PTTService.engine;
                        if (Build.VERSION.SDK_INT >= 18 && btRepository2 != null) {
                                enableChecked = btRepository2.isAdapterEnabled();
                        } else {
                                enableChecked = false;
                        }
                } else {
                        enableChecked = false;
                }
                enableSwitch.setChecked(enableChecked);
                SwitchSetting audioSwitch = (SwitchSetting) findCachedView(R.id.buttonBluetoothAudio);
                if (this.pttService != null) {
                        BtRepository btRepository3 = PTTService.engine;
                        if (Build.VERSION.SDK_INT >= 18 && btRepository3 != null) {
                                // The audio switch mirrors the engine's autoConnect field.
                                audioChecked = btRepository3.autoConnect;
                        } else {
                                audioChecked = false;
                        }
                } else {
                        audioChecked = false;
                }
                audioSwitch.setChecked(audioChecked);
                SwitchSetting buttonSwitch = (SwitchSetting) findCachedView(R.id.buttonBluetoothButton);
                if (this.pttService != null) {
                        BtRepository btRepository4 = PTTService.engine;
                        if (Build.VERSION.SDK_INT >= 18 && btRepository4 != null) {
                                // The button switch mirrors whether the engine is currently
                                // scanning.
                                buttonChecked = btRepository4.isScanning();
                        }
                }
                buttonSwitch.setChecked(buttonChecked);
                ((SwitchSetting) findCachedView(R.id.buttonEnableBluetooth)).setOnDelegateClickListener(new ClickHandler2(this, 2));
                ((SwitchSetting) findCachedView(R.id.buttonBluetoothAudio)).setOnDelegateClickListener(new OnClickDispatcher(this, 2));
                ((SwitchSetting) findCachedView(R.id.buttonBluetoothButton)).setOnDelegateClickListener(new SettingClickListener(this, 2));
        }

        @Override
        public void clearViews() {
                // Same cache reset as onDestroyView, for callers of clearViews.
                this.viewCache2.clear();
        }
}
