/*
 * Lets the user edit the push-to-talk account and saves it in two stores. onPttReady copies native
 * PttpSettings keys and PttPreferences values into the form, builds the bearer and configuration
 * spinners, and installs a save handler. The save handler parses every number, checks the fields
 * in a fixed order and writes both stores only when all checks pass. It writes back the native
 * keys that onPttReady read, except the key held in sipUser. It also stores the chosen bearer as a
 * type and name pair, which the next onPttReady matches to preselect that bearer. onCreate must
 * set layoutId before onCreateView inflates it.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import app.attachment.FileLogger;
import app.attachment.TelephonyHelper;
import app.click.DataBearer;
import app.click.NetworkProfile;
import app.click.PttLicense;
import app.click.PttPreferences;
import app.filter.DomainInputFilter;
import app.net.TransportPolicy;
import app.sip.SipAddress;
import app.util.UriHelper;

import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PttpLicense;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.widget.SwitchSetting;
import com.tigoptt.ptt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Account editor screen. onPttReady fills the form from the native PttpSettings and from
 * PttPreferences, and the save handler writes both stores back. The view fields are bound in
 * onCreateView, so they are null until that has run.
 */
public class AccountFragment extends Hilt_AccountFragment {

    /**
     * SIP user part read from the native settings in onPttReady. It starts empty so the domain
     * TextWatcher can build the URI label before onPttReady has run. The save handler reads it but
     * never writes it back.
     */
    public String sipUser = "";
    public TextView userUriView;
    public EditText userDomainField;
    public EditText nicknameField;
    public EditText proxyUriField;
    public EditText xdmsUrlField;
    public EditText rcsUrlField;
    public Spinner configurationSpinner;
    public EditText maxSessionsField;
    public EditText maxAdhocSizeField;
    public EditText t10Field;
    public EditText t10MaxTryField;
    public EditText t11Field;
    public EditText t11MaxTryField;
    public EditText t13Field;
    public EditText jitterField;
    public EditText sipPortField;
    public EditText mtuField;
    public EditText mssField;
    public EditText rtpStartPortField;
    public EditText rtpEndPortField;
    public EditText tbRequestPaddingField;
    public EditText tbcpRepeatField;
    public Spinner sipTransportSpinner;
    public SwitchSetting presenceCheckbox;
    public SwitchSetting natDetectionCheckbox;
    public EditText stillAlive1Field;
    public EditText stillAlive2Field;
    public EditText stillAlive3Field;
    public Spinner bearerSpinner;

    /**
     * Preference store that onPttReady reads and the save handler stages writes into through its
     * editor. Both paths use it without a null check, so it must be assigned before onPttReady
     * runs.
     */
    public PttPreferences settingsStore;
    /**
     * Supplies the TelephonyManager whose network operator string, the MCC followed by the MNC,
     * selects the APN rows for the bearer spinner.
     */
    public TelephonyHelper dataBearerProvider;

    /**
     * Fills the form and installs the save handler. It calls setText on fields assigned in
     * onCreateView, so it must run after the view is created or it throws NullPointerException.
     */
    @Override
    public void onPttReady()
    {
        FileLogger.debug("AccountFragment", this + ".onReady()");

        super.onPttReady();

        // Holds the entries for the configuration spinner. Exactly one entry is added: the license
        // description when a license exists, otherwise the manual-settings label.
        List<String> configurations = new ArrayList<>();

        // Import PttpSettings parameters
        PttpSettings settings = PttpLib.Companion.getInstance(getAppContext()).getSettings();

        // When the native settings are unavailable, the form keeps its inflated contents and only
        // the save handler below is installed.
        if (settings != null) {

            // Each number is a native settings key, and the save handler writes the same keys from
            // the matching fields. The key read into sipUser is only shown in the URI label and is
            // never written.
            sipUser = settings.getString(22);
            String userDomain = settings.getString(23);
            String nickName = settings.getString(5);
            String proxyUri = settings.getString(9);
            String xdmsUrl = settings.getString(11);
            String rcsUrl = settings.getString(30);
            Integer sipPort = settings.getInt(8);
            Boolean presenceEnabled = settings.getBool(27);
            Integer sipTransport = settings.getInt(38);
            Integer rtpStart = settings.getInt(28);
            Integer rtpEnd = settings.getInt(29);

            rtpStartPortField.setText(rtpStart.toString());
            rtpEndPortField.setText(rtpEnd.toString());

            Integer StillAlive1 = settings.getInt(34);
            Integer StillAlive2 = settings.getInt(35);
            Integer StillAlive3 = settings.getInt(36);
            stillAlive1Field.setText(StillAlive1.toString());
            stillAlive2Field.setText(StillAlive2.toString());
            stillAlive3Field.setText(StillAlive3.toString());

            // Import additional parameters

            Integer maxSessions = settingsStore.preferences.getInt("simultaneus_session", 8);
            Integer maxAdhocSize = settingsStore.preferences.getInt("max_adhoc_group_size", 60);
            // The session count and ad-hoc group size above come straight from the preferences,
            // with defaults 8 and 60 when unset. The remaining values come from PttPreferences
            // getters.
            Integer t11 = settingsStore.getT11();
            Integer t11MaxTry = settingsStore.getT11MaxTry();
            Integer t10 = settingsStore.getT10();
            Integer t10MaxTry = settingsStore.getT10MaxTry();
            Integer t13 = settingsStore.getT13();
            Integer jitter = settingsStore.getJitter();
            Integer mtu = settingsStore.getMtu();
            Integer mss = settingsStore.getMss();
            Integer tbRequestPadding = settingsStore.getTbRequestPadding();
            Integer tbcpRepeat = settingsStore.getTbcpRepeat();
            Boolean natDetection = settingsStore.getNatDetection();

            // Account configurations

            PttpLicense license = PttLicense.getInstance();
            Activity activity = getPttActivity();

            // With a license, the spinner shows its description, and each server address the
            // license provides locks the matching field so it cannot be edited or focused. Without
            // a license, only the manual-settings label is offered.
            if (license != null) {
                configurations.add(PttpModuleJNI.PttpLicense_getDescription(license.swigCPtr, license));

                // Auto config

                SipAddress sipAddress;
                // Both proxy reads and the choice between them happen while holding the PttLicense
                // class lock. A null primary or alternate proxy is skipped, so the list holds
                // zero, one or two addresses.
                synchronized (PttLicense.class) {
                    List<SipAddress> proxies = new ArrayList<>();
                    if (PttpModuleJNI.PttpLicense_getSipProxy(license.swigCPtr, license) != null) {
                        proxies.add(new SipAddress(PttpModuleJNI.PttpLicense_getSipProxy(license.swigCPtr, license)));
                    }
                    if (PttpModuleJNI.PttpLicense_getSipProxyAlt(license.swigCPtr, license) != null) {
                        proxies.add(new SipAddress(PttpModuleJNI.PttpLicense_getSipProxyAlt(license.swigCPtr, license)));
                    }
                    if (proxies.isEmpty()) {
                        sipAddress = null;
                    } else if (TransportPolicy.preferAlternatePort()) {
                        // Take the first proxy not on port 5060, else force UDP on the first one
                        Iterator<SipAddress> iterator = proxies.iterator();
                        int port;
                        // Trace: with proxies on ports 5060 and 5080, the loop skips the first and
                        // stops at the second. If both are on 5060, the iterator runs out and the
                        // first proxy's URI is reused with ";transport=udp" appended.
                        do {
                            if (!iterator.hasNext()) {
                                SipAddress first = proxies.get(0);
                                sipAddress = new SipAddress(first.uri + ";transport=udp");
                                break;
                            }
                            sipAddress = iterator.next();
                            port = sipAddress.getPort();
                        } while (port == 5060);
                    } else {
                        sipAddress = proxies.get(0);
                    }
                }
                // Only whether a proxy was found is used here. The chosen address is not written
                // to the form, which keeps the proxy read from the native settings, but the field
                // becomes read-only.
                if (sipAddress != null) {
                    proxyUriField.setEnabled(false);
                    proxyUriField.setFocusable(false);
                    proxyUriField.setFocusableInTouchMode(false);
                }

                if (PttpModuleJNI.PttpLicense_getXdmsUri(license.swigCPtr, license) != null) {
                    xdmsUrlField.setEnabled(false);
                    xdmsUrlField.setFocusable(false);
                    xdmsUrlField.setFocusableInTouchMode(false);
                }

                if (PttpModuleJNI.PttpLicense_getRcsContentServerUri(license.swigCPtr, license) != null) {
                    rcsUrlField.setEnabled(false);
                    rcsUrlField.setFocusable(false);
                    rcsUrlField.setFocusableInTouchMode(false);
                }
            } else {
                configurations.add(activity.getText(R.string.Account_ManualSettings).toString());
            }

            // Pass values to the editor form
            userUriView.setText("User URI (sip:" + sipUser + "@" + userDomain + ")");
            userDomainField.setText(userDomain);
            nicknameField.setText(nickName);
            proxyUriField.setText(proxyUri);
            xdmsUrlField.setText(xdmsUrl);
            rcsUrlField.setText(rcsUrl);

            maxSessionsField.setText(maxSessions.toString());
            maxAdhocSizeField.setText(maxAdhocSize.toString());
            t10Field.setText(t10.toString());
            t10MaxTryField.setText(t10MaxTry.toString());
            t11Field.setText(t11.toString());
            t11MaxTryField.setText(t11MaxTry.toString());
            t13Field.setText(t13.toString());
            jitterField.setText(jitter.toString());
            sipPortField.setText(sipPort.toString());
            mtuField.setText(mtu.toString());
            mssField.setText(mss.toString());
            tbRequestPaddingField.setText(tbRequestPadding.toString());
            tbcpRepeatField.setText(tbcpRepeat.toString());
            presenceCheckbox.getViewCheckBox().setChecked(presenceEnabled);
            natDetectionCheckbox.getViewCheckBox().setChecked(natDetection);

            // Populate bearer selection spinner

            PttpLicense license1 = PttLicense.getInstance();
            Context context = getAppContext();

            LinkedList<NetworkProfile> bearers = new LinkedList<>();
            // The catch-all bearer (type 2, named Any) is added first. APN rows become type 0 and
            // Wi-Fi networks type 1, and each profile keeps a numeric id: the APN row _id, the
            // Wi-Fi networkId, or 0.
            bearers.add(new NetworkProfile(context, 2, "Any", 0));
            String networkOperator = dataBearerProvider.telephonyManager.getNetworkOperator();
            // At least three characters are needed for the MCC; for example "12345" gives mcc
            // "123" and mnc "45". A null or shorter operator string skips both the APN and the
            // Wi-Fi lookups.
            if (networkOperator != null && networkOperator.length() >= 3) {
                String mcc = networkOperator.substring(0, 3);
                String mnc = networkOperator.substring(3);
                FileLogger.debug("DataBearer", "Got: " + networkOperator + " mcc: " + mcc + " mnc: " + mnc);
                // The APN table is queried only below API level 17, so newer levels add no APN
                // profiles. Column 0 is the row _id and column 1 the APN name, matching the
                // projection order.
                if (Build.VERSION.SDK_INT < 17) {
                    Cursor cursor = context.getContentResolver()
                            .query(DataBearer.APN_URI, new String[]{"_id", "name", "mcc", "mnc", "apn"},
                                    "mcc == ? AND mnc == ?", new String[]{mcc, mnc}, null);
                    FileLogger.debug("DataBearer", "DataBearer. Got " + cursor.getCount() + " APN's");
                    while (cursor.moveToNext()) {
                        bearers.add(new NetworkProfile(context, 0, cursor.getString(1), cursor.getInt(0)));
                    }
                    cursor.close();
                }
                // getConfiguredNetworks can return null, so the result is checked. Each saved
                // network becomes a type-1 profile named by its SSID.
                List<WifiConfiguration> configuredNetworks = ((WifiManager) context.getSystemService("wifi"))
                        .getConfiguredNetworks();
                if (configuredNetworks != null) {
                    FileLogger.debug("DataBearer", "Found " + configuredNetworks.size() + " wifi networks");
                    for (WifiConfiguration configuration : configuredNetworks) {
                        bearers.add(new NetworkProfile(context, 1, configuration.SSID, configuration.networkId));
                    }
                }
            }

            // If ANY is available, no point in having anything else in the spinner
            for (NetworkProfile profile : bearers)
            {
                // A type-2 entry named Any collapses the list to that one entry, dropping every
                // APN and Wi-Fi profile. The break is required because the list was just modified,
                // and advancing the for-each iterator again would throw
                // ConcurrentModificationException.
                if (profile.type == 2 && profile.name.equals("Any"))
                {
                    bearers.clear();
                    bearers.add(profile);
                    break;
                }
            }

            // -1 and null mean no bearer has been saved yet. After a save, these hold the selected
            // profile's type and name.
            int bearerType = settingsStore.preferences.getInt("bearer_type", -1);
            String bearerName = settingsStore.preferences.getString("bearer_name", null);

            if (license1 != null) {
                // With a license and no saved bearer, the APN type 0 is assumed. The name is the
                // license APN address minus its first four characters, so a 9-character address
                // leaves its last 5. An address of four characters or fewer leaves the name null.
                if (bearerType == -1) {
                    // License is active but no bearer was selected yet
                    if (license1.getApnAddress() != null && license1.getApnAddress().length() > 4)
                        bearerName = license1.getApnAddress().substring(4);
                    bearerType = 0;
                }
            }

            FileLogger.debug("AccountFragment",
                    "AccountFragment. Got " + bearers.size() + " bearers");

            // Selection rule: an entry matching the saved type and name wins, and a later match
            // overrides an earlier one; otherwise the first type-2 entry is used. Trace with only
            // Any listed and saved type 0: Any hits the fallback at index 0, so selectedIdx is 0.
            // With no match at all it stays -1.
            int selectedIdx = -1;

            for (int i = 0; i < bearers.size(); i++)
            {
                NetworkProfile profile = bearers.get(i);
                FileLogger.debug("AccountFragment", "Loaded bearer " + i + ": [" + profile.type + "] " + profile.name);
                if ((profile.type == bearerType && profile.name.equals(bearerName)) ||
                        (profile.type == 2 && selectedIdx == -1))
                {
                    selectedIdx = i;
                }
            }

            Activity hostActivity = getPttActivity();
            // The adapter and the prompt text both need the host Activity, so the bearer spinner
            // is only filled when one exists.
            if (hostActivity != null) {

                ArrayAdapter<NetworkProfile> adapter =
                        new ArrayAdapter<>(hostActivity,
                                android.R.layout.simple_spinner_item,
                                bearers.toArray(new NetworkProfile[0]));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bearerSpinner.setAdapter(adapter);
                bearerSpinner.setPrompt(hostActivity.getText(R.string.Account_SelectDataBearer));
                bearerSpinner.setSelection(selectedIdx);
            }

            int selectedSipTransportIdx;
            // The stored transport value is used directly as the spinner position, and -1 falls
            // back to position 0.
            if (sipTransport != -1) {
                selectedSipTransportIdx = sipTransport;
            } else {
                selectedSipTransportIdx = 0;
            }
            sipTransportSpinner.setSelection(selectedSipTransportIdx);

            if (activity != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, configurations);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                configurationSpinner.setPrompt(getText(R.string.Account_SelectConfiguration));
                configurationSpinner.setAdapter(adapter);
                configurationSpinner.setSelection(0);
            }
        }

        // The save handler is installed whether or not the native settings were available above.
        Button saveButton = (Button) findChildView(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                // Lowercasing first means a typed "SIP:" prefix already counts as "sip:" and is
                // not prefixed a second time below.
                String proxyUri = proxyUriField.getText().toString().toLowerCase();

                String xdmsUrl = xdmsUrlField.getText().toString();

                String rcsUrl = rcsUrlField.getText().toString();

                String userDomain = userDomainField.getText().toString();

                int sipTransportIdx = sipTransportSpinner.getSelectedItemPosition();

                int rtpStart = Integer.parseInt(rtpStartPortField.getText().toString());

                int rtpEnd = Integer.parseInt(rtpEndPortField.getText().toString());

                // Every number is read before anything is staged or written, so a field that is not
                // a number leaves both the preferences and the native settings untouched.
                int maxSessions = Integer.parseInt(maxSessionsField.getText().toString());
                int maxAdhocSize = Integer.parseInt(maxAdhocSizeField.getText().toString());
                int t11 = Integer.parseInt(t11Field.getText().toString());
                int t11MaxTry = Integer.parseInt(t11MaxTryField.getText().toString());
                int t10 = Integer.parseInt(t10Field.getText().toString());
                int t10MaxTry = Integer.parseInt(t10MaxTryField.getText().toString());
                int t13 = Integer.parseInt(t13Field.getText().toString());
                int jitter = Integer.parseInt(jitterField.getText().toString());
                int mtu = Integer.parseInt(mtuField.getText().toString());
                int mss = Integer.parseInt(mssField.getText().toString());
                int tbRequestPadding = Integer.parseInt(tbRequestPaddingField.getText().toString());
                int tbcpRepeat = Integer.parseInt(tbcpRepeatField.getText().toString());
                int sipPort = Integer.parseInt(sipPortField.getText().toString());
                int stillAlive1 = Integer.parseInt(stillAlive1Field.getText().toString());
                int stillAlive2 = Integer.parseInt(stillAlive2Field.getText().toString());
                int stillAlive3 = Integer.parseInt(stillAlive3Field.getText().toString());

                // Becomes true only after both stores are written. Every validation failure shows
                // its own message and leaves it false, so the screen stays open.
                boolean isInputValid =false;

                PttpLib session = PttpLib.Companion.getInstance(getAppContext());

                // Only the first dotted-quad part of the proxy is checked; octets above 255 are rejected
                boolean proxyValid = true;
                for (String part : proxyUri.split(":")) {
                    String[] octets = part.split("\\.");
                    if (octets.length != 4) {
                        continue;
                    }
                    for (String octet : octets) {
                        int value;
                        try {
                            value = Integer.parseInt(octet);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        if (value > 255) {
                            proxyValid = false;
                            break;
                        }
                    }
                    break;
                }

                // Checks run in a fixed order: domain, proxy, XDMS URL, RCS URL, then RTP ports.
                // The first failure shows its message and ends the handler before anything is
                // staged.
                if (userDomain.isEmpty()) {
                    showSnackBarResource(R.string.Account_BadDomain);
                } else if (proxyUri.isEmpty() || !proxyValid) {
                    showSnackBarResource(R.string.Account_BadProxyUri);
                } else {
                    if (!proxyUri.startsWith("sip:")) {
                        proxyUri = UriHelper.prefix("sip:", proxyUri);
                    }
                    // The XDMS URL is required and must match Patterns.WEB_URL. The RCS URL may be
                    // empty but must match when given.
                    if (xdmsUrl.isEmpty() || !Patterns.WEB_URL.matcher(xdmsUrl).matches()) {
                        showSnackBarResource(R.string.Account_BadXDMSURL);
                    } else if (!rcsUrl.isEmpty() && !Patterns.WEB_URL.matcher(rcsUrl).matches()) {
                        showSnackBarResource(R.string.Account_BadRCSURL);
                    } else {
                        // getSelectedItemPosition returns -1 when nothing is selected, and any
                        // position outside the spinner's items is saved as 0.
                        if (sipTransportIdx < 0 || sipTransportIdx >= sipTransportSpinner.getCount()) {
                            sipTransportIdx = 0;
                        }
                        // Both ports must lie in 1024 to 65535 inclusive, and start may equal end.
                        // For example, 1024/1024 passes, 1000/2000 fails the port check and
                        // 3000/2000 fails the range check.
                        if (rtpStart < 1024 || rtpStart > 65535 || rtpEnd < 1024 ||  rtpEnd > 65535) {
                            showSnackBarResource(R.string.Account_BadRTPPort);
                        } else if (rtpStart > rtpEnd) {
                            showSnackBarResource(R.string.Account_BadRTPRange);
                        } else {
                            // From here on, preferences are only staged in the editor and reach
                            // storage through commitPreferences after the native sync.
                            // Pre-established sessions are switched off on every save.
                            settingsStore.editor.putBoolean("pre_established_sessions", false);

                            settingsStore.editor.putInt("simultaneus_session", maxSessions);

                            settingsStore.editor.putInt("max_adhoc_group_size", maxAdhocSize);

                            settingsStore.editor.putInt("t11", t11);

                            settingsStore.editor.putInt("t11_max_try", t11MaxTry);

                            settingsStore.editor.putInt("t10", t10);

                            settingsStore.editor.putInt("t10_max_try", t10MaxTry);

                            settingsStore.editor.putInt("t13", t13);

                            settingsStore.editor.putInt("jitter", jitter);

                            settingsStore.editor.putInt("mtu", mtu);

                            settingsStore.editor.putInt("mss", mss);

                            boolean natDetection = natDetectionCheckbox.getViewCheckBox().isChecked();
                            settingsStore.editor.putBoolean("nat_detection", natDetection);

                            settingsStore.editor.putInt("tb_request_padding", tbRequestPadding);

                            settingsStore.editor.putInt("tbcp_repeat", tbcpRepeat);

                            // If the native settings are missing, commitPreferences is not called
                            // here and isInputValid stays false, so no success message appears and
                            // the screen stays open.
                            PttpSettings settings = session.getSettings();
                            if (settings != null) {

                                // Each key mirrors the one onPttReady read into the same field, so
                                // the form round-trips. The transport is stored as the spinner
                                // position.
                                PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings,  23, userDomain);

                                String nickname = nicknameField.getText().toString();
                                PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings,  5, nickname);

                                PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings,  9, proxyUri);

                                PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings,  11, xdmsUrl);

                                PttpModuleJNI.PttpSettings_setString(settings.swigCPtr, settings,  30, rcsUrl);

                                PttpModuleJNI.PttpSettings_setInt(settings.swigCPtr, settings,  8, sipPort);

                                PttpModuleJNI.PttpSettings_setInt(settings.swigCPtr, settings,  38, sipTransportIdx);

                                boolean presence = presenceCheckbox.getViewCheckBox().isChecked();
                                PttpModuleJNI.PttpSettings_setBool(settings.swigCPtr, settings,  27, presence);

                                PttpModuleJNI.PttpSettings_setInt(settings.swigCPtr, settings,  28, rtpStart);

                                PttpModuleJNI.PttpSettings_setInt(settings.swigCPtr, settings,  29, rtpEnd);

                                PttpModuleJNI.PttpSettings_setInt(settings.swigCPtr, settings,  34, stillAlive1);

                                PttpModuleJNI.PttpSettings_setInt(settings.swigCPtr, settings,  35, stillAlive2);

                                PttpModuleJNI.PttpSettings_setInt(settings.swigCPtr, settings,  36, stillAlive3);

                                // The bearer is saved as a type and name pair, which onPttReady
                                // matches on both parts to preselect the same entry next time.
                                NetworkProfile bearerInfo = (NetworkProfile) bearerSpinner.getSelectedItem();

                                FileLogger.debug("AccountFragment", "AccountFragment.saveAccount() Bearer: [" + bearerInfo.type + "] " + bearerInfo.name);

                                settingsStore.editor.putString("bearer_name", bearerInfo.name);
                                settingsStore.editor.putInt("bearer_type", bearerInfo.type);

                                // The native settings are synced before the preferences are
                                // committed, and both happen only after every field has been set.
                                PttpModuleJNI.PttpSettings_sync(settings.swigCPtr, settings);
                                settingsStore.commitPreferences();
                                isInputValid = true;
                            }
                        }
                    }
                }

                // On success the host is finished and the fragment stack is reset, which leaves
                // the account screen.
                if (isInputValid) {
                    showSnackBarResource(R.string.Account_ConfigurationSaved);
                    finishHost();
                    PTTActivity activity = getPttActivity();
                    if (activity != null) {
                        activity.resetFragmentStack();
                    }
                }
                } catch (NumberFormatException e) {
                    // Reached when any number field fails to parse. The toast does not say which
                    // field was wrong. A non-numeric proxy octet is caught inside its own loop and
                    // never gets here.
                    Toast.makeText(v.getContext(), "Invalid number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets layoutId, which onCreateView inflates, so this must run first. It also enables the
     * options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FileLogger.debug("AccountFragment", this + ".onCreate()");
        setHasOptionsMenu(true);
        layoutId = R.layout.account;
    }

    /**
     * Inflates the layout without attaching it to the container, binds the view fields and wires
     * the domain field. If inflation returns null, this returns null and every field stays
     * unbound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(layoutId, container, false);

        FileLogger.debug("AccountFragment", this + ".onCreateView()");

        if (mainView == null) {
            return null;
        }

        userUriView = mainView.findViewById(R.id.tv_user_uri);
        userDomainField = mainView.findViewById(R.id.user_domain);
        nicknameField = mainView.findViewById(R.id.nickname);
        proxyUriField = mainView.findViewById(R.id.proxy_uri);
        xdmsUrlField = mainView.findViewById(R.id.xdms_url);
        rcsUrlField = mainView.findViewById(R.id.rcs_url);
        bearerSpinner = mainView.findViewById(R.id.bearer_spinner);
        configurationSpinner = mainView.findViewById(R.id.configuration_spinner);

        LinearLayout advancedLayout = mainView.findViewById(R.id.advanced_layout);

        maxSessionsField = mainView.findViewById(R.id.max_sessions);
        maxAdhocSizeField = mainView.findViewById(R.id.max_adhoc_size);
        t10Field = mainView.findViewById(R.id.t10);
        t10MaxTryField = mainView.findViewById(R.id.t10_max_try);
        t11Field = mainView.findViewById(R.id.t11);
        t11MaxTryField = mainView.findViewById(R.id.t11_max_try);
        t13Field = mainView.findViewById(R.id.t13);
        jitterField = mainView.findViewById(R.id.jitter);
        sipPortField = mainView.findViewById(R.id.sip_port);
        mtuField = mainView.findViewById(R.id.mtu);
        mssField = mainView.findViewById(R.id.mss);
        rtpStartPortField = mainView.findViewById(R.id.rtp_start_port);
        rtpEndPortField = mainView.findViewById(R.id.rtp_end_port);
        tbRequestPaddingField = mainView.findViewById(R.id.tb_request_padding);
        tbcpRepeatField = mainView.findViewById(R.id.tbcp_repeat);

        sipTransportSpinner = mainView.findViewById(R.id.sip_transport_spinner);
        presenceCheckbox = mainView.findViewById(R.id.presence_checkbox);
        natDetectionCheckbox = mainView.findViewById(R.id.nat_detection_checkbox);

        stillAlive1Field = mainView.findViewById(R.id.still_alive_1);
        stillAlive2Field = mainView.findViewById(R.id.still_alive_2);
        stillAlive3Field = mainView.findViewById(R.id.still_alive_3);

        // After each domain edit, rebuilds the URI label from the resource label, the current
        // sipUser and the domain text. Before onPttReady, sipUser is empty, which gives "sip:@"
        // followed by the domain.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                userUriView.setText(getString(R.string.Account_UserURI) + " sip:" + sipUser + "@" + userDomainField.getText().toString());
            }

        };

        // Because the filter acts on each edit before listeners are notified, the watcher builds
        // the label from text that DomainInputFilter has already processed.
        userDomainField.setFilters(new InputFilter[] {new DomainInputFilter()});
        userDomainField.addTextChangedListener(textWatcher);

        return mainView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        FileLogger.debug("AccountFragment", this + ".onDestroy()");
    }
}
