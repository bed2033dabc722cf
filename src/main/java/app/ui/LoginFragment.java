/*
 * Login screen that collects a username and password, writes them into the native session settings
 * and connects. It mirrors the SIP and XDM service states in three progress dialogs. State-change
 * broadcasts call refreshConnectionState, which reads both states and shows the connect spinner
 * for transient states, passes failures to updateDialogState, and on XDM success dismisses every
 * dialog and rebuilds the activity's drawer. All dialogs share BaseProgressDialog, which holds
 * back show() until the fragment is resumed. onResume replays held-back shows and registers the
 * receivers, and onPause dismisses the dialogs and unregisters the receivers.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.DrawerHeaderUpdater;
import com.dornefen.ptt.PTTActivity;
import com.dornefen.ptt.PTTBaseActivity;
import com.dornefen.ptt.PTTService;
import com.dornefen.ptt.PttpModuleJNI;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.PttpSipService;
import com.dornefen.ptt.PttpXdmService;
import com.tigoptt.ptt.R;
import app.attachment.BroadcastReceiverHelper;
import app.attachment.FileLogger;
import app.attachment.IconFactory;
import app.attachment.TelephonyHelper;
import app.click.CancelListener;
import app.click.PartnerInfo;
import app.click.PttLicense;
import app.click.PttPreferences;
import app.click.ViewClickDispatcher;
import app.input.LoginPasswordInputFilter;
import app.input.LoginUsernameInputFilter;

public class LoginFragment extends Hilt_LoginFragment {
    /**
     * Starting value of sipState and xdmState until refreshConnectionState first reads the
     * services; the same 0 is stored when a service object is absent.
     */
    public static final int INITIAL_STATE = 0;
    public PttPreferences preferences;
    public TelephonyHelper telephonyHelper;
    public boolean pendingLogin = false;
    public ImageView logoView;
    public TextView partnerLabel;
    public EditText usernameField;
    public EditText passwordField;
    public Button loginButton;

    public ConnectDialog connectDialog;
    public ConnectionLostDialog connectionLostDialog;
    public ReconnectDialog reconnectDialog;
    /**
     * Last SIP and XDM states read by refreshConnectionState; updateDialogState tests sipState
     * with the native predicates, so it acts on whatever the latest refresh stored.
     */
    public int sipState = INITIAL_STATE;
    public int xdmState = INITIAL_STATE;

    @Override
    public String getSubtitle() {
        return DornefenPushToTalk.getStringById(R.string.Initial_PushToTalk);
    }


    /**
     * Opens the fragment that belongs to a successfully finished request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogger.debug("LoginFragment", "onActivityResult (requestCode=" + requestCode + " resultCode=" + resultCode + ")");

        // Only RESULT_OK is handled: a cancelled result does nothing, and it doesn't even reach
        // the superclass.
        if (resultCode == Activity.RESULT_OK) {
            PTTActivity activity;
            // Request 0 opens settings and request 9 opens the account screen; the activity is
            // null-checked because getActivity() returns null once the fragment is detached.
            switch (requestCode) {
                case 0:
                    SettingsFragment settingsFragment = new SettingsFragment();
                    activity = (PTTActivity) getActivity();
                    if (activity != null) {
                        activity.addFragment(settingsFragment);
                    }
                    break;

                case 9:
                    AccountFragment accountFragment = new AccountFragment();
                    activity = (PTTActivity) getActivity();
                    if (activity != null) {
                        activity.addFragment(accountFragment);
                    }
                    break;

                // Other request codes reach the superclass only when the result was RESULT_OK.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so layoutId is set before it is inflated there.
        layoutId = R.layout.login_fragment;
        FileLogger.debug("LoginFragment", this + ".onCreate ()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(layoutId, container, false);
        if (v == null) {
            return null;
        }

        partnerLabel = (TextView) v.findViewById(R.id.partner_click);
        logoView = (ImageView) v.findViewById(R.id.main_logo);
        loginButton = (Button) v.findViewById(R.id.login);
        usernameField = (EditText) v.findViewById(R.id.initial_username);
        passwordField = (EditText) v.findViewById(R.id.initial_password);
        // setFilters replaces any filters declared in the layout, so only these two filters
        // constrain the fields.
        usernameField.setFilters(new InputFilter[]{new LoginUsernameInputFilter()});
        passwordField.setFilters(new InputFilter[]{new LoginPasswordInputFilter()});

        passwordField.setOnEditorActionListener(new ContactEditorActionListener(this));
        // The logo and partner label hand this fragment and a code to shared click classes; the
        // login button gets its handler later, in onViewCreated.
        logoView.setOnClickListener(new SettingClickListener(this, 0));
        partnerLabel.setOnClickListener(new ViewClickDispatcher(this, 2));
        // The dialogs are built here, before onViewCreated and onResume call
        // refreshConnectionState, which relies on them existing; each reads setting 82 only now,
        // so later changes to that setting don't alter these instances.
        connectDialog = new ConnectDialog(getActivity());
        reconnectDialog = new ReconnectDialog(getActivity());
        connectionLostDialog = new ConnectionLostDialog(getActivity());
        return v;
    }


    public class ConnectDialog extends BaseProgressDialog {
        @Override
        public String getLogTag() {
            return "ConnectProgress";
        }

        public ConnectDialog(Context context) {
            // Indeterminate spinner, so the maximum of 0 is not used as a bar limit.
            super(context, true, 0);

            PttpLib session = PttpLib.Companion.getInstance(getAppContext());
            setTitle(R.string.app_name);
            setIcon(0);
            // When setting 82 is on, back cancels the dialog and a negative button is added; when
            // it is off, only code can dismiss the dialog. Outside taps never cancel it either
            // way.
            boolean requirePrivileges = session.isSetting82Enabled();
            setCancelable(requirePrivileges);
            setCanceledOnTouchOutside(false);
            setContent(DornefenPushToTalk.getStringById(R.string.Initial_ConnectionProgress));

            if (requirePrivileges) {
                setActionButton(DialogAction.NEGATIVE, LoginFragment.this.getString(R.string.ConnectionLost_CancelReconnection));
                setOnCancelListener(new CancelListener(this, 1));
            }
        }
    }

    public class ReconnectDialog extends BaseProgressDialog {
        @Override
        public String getLogTag() {
            return "ReconnectProgress";
        }

        public ReconnectDialog(Context context) {
            // Determinate with a maximum of 10; the countdown extra is passed to setProgress() unchanged.
            super(context, false, 10);
            PttpLib session = PttpLib.Companion.getInstance(getAppContext());

            setTitle(R.string.app_name);
            setIcon(0);
            setContent(DornefenPushToTalk.getStringById(R.string.Initial_Reconnecting));
            // Starts with an empty bar; the countdown broadcasts then move it.
            setProgress(0);

            // Same setting-82 rule as the connect dialog, but a cancel here goes to
            // ReconnectCancelListener, which also receives the session.
            boolean requirePrivileges = session.isSetting82Enabled();
            setCancelable(requirePrivileges);
            setCanceledOnTouchOutside(false);

            if (requirePrivileges) {
                setActionButton(DialogAction.NEGATIVE, LoginFragment.this.getString(R.string.ConnectionLost_CancelReconnection));
                setOnCancelListener(new ReconnectCancelListener(this, session));
            }
        }

        /**
         * Registered only from resumePendingShow and unregistered in onPause.
         */
        public final BroadcastReceiverHelper reconnectReceiver = new BroadcastReceiverHelper() {

            {
                filter.addAction("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_ON");
                filter.addAction("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_OFF");
            }

            @Override
            public void onReceive2(Intent intent) {
                String action = intent.getAction();

                if ("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_ON".equals(action)) {
                    // A missing extra defaults to 0 and empties the bar; values above 10 are
                    // passed on unchanged.
                    int reminder = intent.getIntExtra("com.dornefen.ptt.intent.extra.RECONN_COUNTER_PROGRESS", 0);

                    ReconnectDialog.this.setProgress(reminder);
                    FileLogger.debug("ReconnectProgress", "Dialog updated: setProgress(" + reminder + ")");

                } else if ("com.dornefen.ptt.intent.action.RECONNECT_COUNTDOWN_OFF".equals(action)) {

                    // Progress is reset before the dismiss so the next show starts from an empty
                    // bar.
                    ReconnectDialog.this.setProgress(0);
                    ReconnectDialog.this.dismiss();
                }
            }
        };

        @Override
        public void resumePendingShow() {
            super.resumePendingShow();
            // This runs on every onResume whether or not a show was pending, so the countdown
            // receiver is live whenever the fragment is resumed.
            reconnectReceiver.register(LoginFragment.this, "LoginFragment.ReconnectProgress");
        }

    }

    /**
     * Base for the three progress dialogs that ties show() to the fragment's resumed state and
     * records a held-back show in pendingShow.
     */
    public class BaseProgressDialog extends MaterialDialog {
        /**
         * Set when show() is called while the fragment isn't resumed. Cleared by dismiss() and
         * resumePendingShow(), so a dismiss before resume cancels the held-back show.
         */
        public boolean pendingShow = false;
        public final LoginFragment loginFragment = LoginFragment.this;

        // Every subclass supplies its own tag.
        public String getLogTag() {
            throw null;
        }

        public BaseProgressDialog(Context context, boolean indeterminate, int maxProgress) {
            // The builder comes from a static helper because nothing of the instance can be used
            // before super() returns.
            super(createBuilder(context, indeterminate, maxProgress));
        }

        private static MaterialDialog.Builder createBuilder(Context context, boolean indeterminate, int maxProgress) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

            builder.icon(IconFactory.getResourceDrawable(android.R.drawable.ic_dialog_alert));
            // Not cancelable by default; each subclass constructor then calls setCancelable
            // according to setting 82.
            builder.cancelable(false);
            builder.widgetColor(context.getResources().getColor(R.color.theme_accent_color));

            // Subclasses pass (true, 0) for a spinner or (false, 10) for a bar.
            builder.progress(indeterminate, maxProgress);
            return builder;
        }

        @Override
        public void dismiss() {
            // The flag is cleared first, so an explicit dismiss also drops any show waiting for
            // resume; super.dismiss() is called even when nothing is visible, and only the log is
            // skipped.
            pendingShow = false;
            if (isShowing()) {
                FileLogger.debug(getLogTag(), "Dismissing dialog");
            }
            super.dismiss();
        }

        @Override
        public void show() {
            // Until the fragment is resumed the dialog is deferred until resumePendingShow().
            boolean isVisible = LoginFragment.this.isResumed();

            if (!isVisible) {
                pendingShow = true;
                return;
            }

            // The log marks only the hidden-to-visible change; super.show() still runs when the
            // dialog is already up.
            if (!isShowing()) {
                FileLogger.debug(getLogTag(), "Showing dialog");
            }
            super.show();
        }

        /**
         * The flag is cleared before show(); if the fragment still isn't resumed, show() sets it
         * again, so the request stays pending rather than lost.
         */
        public void resumePendingShow() {
            if (pendingShow) {
                pendingShow = false;
                show();
            }
        }
    }

    public class ConnectionLostDialog extends BaseProgressDialog {
        @Override
        public String getLogTag() {
            return "ConnectionLostProgress";
        }

        public ConnectionLostDialog(Context context) {
            // Indeterminate spinner, built with the same setting-82 cancel rule; its cancel goes
            // to CancelDialogListener.
            super(context, true, 0);

            PttpLib session = PttpLib.Companion.getInstance(getAppContext());

            setTitle(R.string.app_name);
            setIcon(0);
            setContent(DornefenPushToTalk.getStringById(R.string.ConnectionLost_NotAvailable));
            boolean requirePrivileges = session.isSetting82Enabled();
            setCancelable(requirePrivileges);
            setCanceledOnTouchOutside(false);

            if (requirePrivileges) {
                setActionButton(DialogAction.NEGATIVE, LoginFragment.this.getString(R.string.ConnectionLost_CancelReconnection));
                setOnCancelListener(new CancelDialogListener(this));
            }
        }

        public final BroadcastReceiverHelper phoneStateReceiver = new BroadcastReceiverHelper() {
            {
                filter.setPriority(1);
                filter.addAction("android.intent.action.PHONE_STATE");
            }

            @Override
            public void onReceive2(Intent intent) {
                String action = intent.getAction();
                FileLogger.debug(getLogTag(), "handleBroadcast(): received action " + action);
                // Without a bound service, phone-state changes are ignored and the dialog stays as
                // it is.
                if (getLoginFragment().pttService == null) {
                    FileLogger.debug(getLogTag(), "handleBroadcast(): ptt is null, doing nothing");
                } else if ("android.intent.action.PHONE_STATE".equals(action)) {
                    // An off-hook or ringing call takes the dialog down; an idle state leaves it
                    // showing.
                    switch (getLoginFragment().telephonyHelper.telephonyManager.getCallState()) {
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                        case TelephonyManager.CALL_STATE_RINGING: {
                            ConnectionLostDialog.this.dismiss();
                        }
                    }
                }
            }
        };

        @Override
        public void resumePendingShow() {
            super.resumePendingShow();
            // Registered on every resume, like the countdown receiver, and unregistered in
            // onPause.
            phoneStateReceiver.register(LoginFragment.this, "LoginFragment.ConnectionLostProgress");
        }

        final LoginFragment getLoginFragment() {
            return LoginFragment.this;
        }
    }

    /**
     * Handles a SIP state that isn't success, an XDM state that is neither transient nor success,
     * or a missing service. The connect spinner always goes away. The reconnect and
     * connection-lost dialogs are each chosen by their own predicate, so either, both or neither
     * may show. The method then either disconnects a connected SIP session or binds the service.
     */
    public final void updateDialogState() {
        connectDialog.dismiss();
        if (PttpModuleJNI.PttpSipState_isTemporaryFailure(this.sipState)) {
            reconnectDialog.show();
        } else {
            reconnectDialog.dismiss();
        }
        if (PttpModuleJNI.PttpSipState_isWaitingForNetworkConnection(this.sipState)) {
            connectionLostDialog.show();
        } else {
            connectionLostDialog.dismiss();
        }
        PttpLib session = PttpLib.Companion.getInstance(getAppContext());
        // Uses the same log line and disconnect as cancelConnection.
        if (session.isSipConnected()) {
            FileLogger.info("LoginFragment", "Connection canceled by user");
            session.disconnect();
        } else if (pttService == null) {
            // Binds through the activity and copies PTTService.instance into the app-wide field
            // when that field is empty. If the instance is still null, pttService stays null and
            // the next refresh returns here.
            PTTBaseActivity activity = getPttActivity();
            if (activity != null) {
                activity.connectToService();
                DornefenPushToTalk app = DornefenPushToTalk.instance;
                if (app.pttService == null) {
                    app.pttService = PTTService.instance;
                }
                pttService = app.pttService;
            }
        }
    }

    /**
     * Checks run in this order: SIP transient shows the spinner; SIP not success goes to
     * updateDialogState; SIP success with XDM transient shows the spinner; both success counts as
     * logged in; anything else goes to updateDialogState. Example: SIP success with XDM transient
     * shows only the connect dialog.
     */
    public final void refreshConnectionState() {
        if (pttService != null) {
            PttpLib session = PttpLib.Companion.getInstance(getAppContext());
            PttpSipService sipService = session.getSipService();
            // A missing service counts as state 0, the same as INITIAL_STATE.
            this.sipState = (sipService == null) ? 0 : PttpModuleJNI.PttpSipService_getState(sipService.swigCPtr, sipService);
            PttpXdmService xdmService = session.getXdmService();
            this.xdmState = (xdmService == null) ? 0 : PttpModuleJNI.PttpXdmService_getState(xdmService.swigCPtr, xdmService);
            FileLogger.info("LoginFragment", "SipState is " + PttpModuleJNI.PttpSipState_toString(this.sipState) + ", XdmState is " + PttpModuleJNI.PttpXdmState_toString(this.xdmState));
            if (PttpModuleJNI.PttpSipState_isTransient(this.sipState)) {
                connectDialog.show();
                reconnectDialog.dismiss();
                connectionLostDialog.dismiss();
            } else if (!PttpModuleJNI.PttpSipState_isSuccess(this.sipState)) {
                updateDialogState();
            } else if (PttpModuleJNI.PttpXdmState_isTransient(this.xdmState)) {
                connectDialog.show();
                reconnectDialog.dismiss();
                connectionLostDialog.dismiss();
            } else if (PttpModuleJNI.PttpXdmState_isSuccess(this.xdmState)) {
                // Every dialog is dismissed before the mode changes and the drawer is rebuilt.
                connectDialog.dismiss();
                reconnectDialog.dismiss();
                connectionLostDialog.dismiss();
                applyMode(3);

                PTTActivity activity = getPttActivity();
                if (activity != null) {
                    // Close an open drawer before its header is rebuilt.
                    if (activity.mDrawerController != null && activity.mDrawerController.isDrawerOpen()) {
                        activity.mDrawerController.drawerHolder.closeDrawer();
                    }
                    activity.mDrawerController = null;
                    activity.mDrawerController = new DrawerHeaderUpdater(activity);
                    activity.setupDrawer();
                }
            } else {
                updateDialogState();
            }
        } else {
            updateDialogState();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so state changes update the screen only
     * while the fragment is resumed.
     */
    public final BroadcastReceiverHelper stateReceiver = new BroadcastReceiverHelper() {
        {
            filter.addAction("UPDATE_UI");
            filter.addAction("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED");
            filter.addAction("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED");
        }

        @Override
        public void onReceive2(Intent intent) {
            String action = intent.getAction();

            if ("UPDATE_UI".equals(action)) {
                // Refills the credentials only when a username is stored, so an empty stored name
                // leaves the typed text in place.
                if (!preferences.getUserName().isEmpty()) {
                    usernameField.setText(preferences.getUserName());
                    passwordField.setText(preferences.getPassword());
                }

            } else if ("com.dornefen.ptt.intent.action.SIP_SERVICE_STATE_CHANGED".equals(action)) {
                // Both state actions run the same full refresh, because the dialog choice depends
                // on the SIP and XDM states together.
                refreshConnectionState();

            } else if ("com.dornefen.ptt.intent.action.XDM_SERVICE_STATE_CHANGED".equals(action)) {
                refreshConnectionState();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Each dismiss clears pendingShow; the refresh in onResume works out again which dialog is
        // needed.
        connectDialog.dismiss();
        reconnectDialog.dismiss();
        // Pairs with the registrations in resumePendingShow and onResume, so no receiver outlives this
        // state.
        reconnectDialog.reconnectReceiver.unregister(this);
        connectionLostDialog.dismiss();
        connectionLostDialog.phoneStateReceiver.unregister(this);

        stateReceiver.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before refreshConnectionState reads the states, so a change
        // right after the read still arrives as a broadcast.
        stateReceiver.register(this, "LoginFragment");
        // Replays shows held back while paused; the reconnect and connection-lost calls also
        // register their receivers.
        connectDialog.resumePendingShow();
        reconnectDialog.resumePendingShow();
        connectionLostDialog.resumePendingShow();
        loginButton.setSelected(true);
        loginButton.requestFocus();
        // The refresh runs last, so a replayed dialog that no longer matches the state is
        // dismissed again.
        refreshConnectionState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FileLogger.debug("LoginFragment", this + ".onViewCreated()");
        onPttReady();
        // The fragment isn't resumed yet, so any dialog this refresh asks for is held back in
        // pendingShow and shown by onResume.
        refreshConnectionState();
        SharedPreferences preferences = this.preferences.preferences;

        // First run only: if audio goes to neither A2DP nor a wired headset, the music stream is
        // set to maximum with the volume UI. The flag is saved even when the volume is left
        // unchanged or the AudioManager is null, so this check never runs again.
        if (!preferences.getBoolean("AudioAdjustedFirstRun", false)) {
            FileLogger.debug("LoginFragment", this + "PREFERENCES IS EMPTY");
            AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn()) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
                }
            }
            this.preferences.editor.putBoolean("AudioAdjustedFirstRun", true);
            this.preferences.commitPreferences();
        }

        this.loginButton.setText(R.string.Initial_Connect);
        // An empty stored username leaves both fields blank.
        if (!this.preferences.getUserName().isEmpty()) {
            this.usernameField.setText(this.preferences.getUserName());
            this.passwordField.setText(this.preferences.getPassword());
        }

        PttLicense license = PttLicense.getInstance();

        // A null license keeps the layout's logo and partner label; a partner whose linkText is 0
        // hides the label.
        if (license != null) {
            PartnerInfo partner = license.getPartner();
            logoView.setImageResource(partner.mainLogo);
            if (partner.linkText == 0) {
                FileLogger.debug("LoginFragment", "partner: Hidden: partner=" + partner);
                partnerLabel.setVisibility(View.GONE);
            }
        }
        // The login handler is attached only after the fields have been filled from preferences.
        loginButton.setOnClickListener(new ClickHandler2(this, 1));
    }

    /**
     * Static variant of the disconnect in updateDialogState, taking the fragment explicitly.
     */
    public static void cancelConnection(LoginFragment fragment) {
        PttpLib session = PttpLib.Companion.getInstance(fragment.getAppContext());
        FileLogger.info("LoginFragment", "Connection canceled by user");
        session.disconnect();
    }

    /**
     * result is 0 when nothing was saved, 1 for a different user and 2 for the same user with a
     * new password. For example, if string setting 22 equals the typed "user1", only setting 6
     * gets the password and is synced; the result is 2, so the keyboard is hidden and the session
     * connects. A different name goes to changeUser, and the session is rebuilt.
     */
    public final void saveSettingsAndConnect() {
        int result = 0;
        PttpLib session = PttpLib.Companion.getInstance(getAppContext());
        PttpLib session2 = PttpLib.Companion.getInstance(getAppContext());

        String username = this.usernameField.getText().toString();
        String password = this.passwordField.getText().toString();

        // An empty username or password shows an error and leaves result at 0, so no keyboard
        // hiding or connect follows.
        if (username.isEmpty() || password.isEmpty()) {
            showSnackBarResource(R.string.Initial_InvalidCredentials);
        } else {
            PttpSettings pttpSettings = session2.getSettings();
            // Null settings also leave result at 0, with nothing shown to the user.
            if (pttpSettings != null) {
                if (username.equals(pttpSettings.getString(22))) {
                    PttpModuleJNI.PttpSettings_setString(pttpSettings.swigCPtr, pttpSettings, 6, password);
                    PttpModuleJNI.PttpSettings_sync(pttpSettings.swigCPtr, pttpSettings);
                    result = 2;
                } else if (getActivity() instanceof PTTActivity) {
                    session2.changeUser(username, password);
                    result = 1;
                } else {
                    FileLogger.error("LoginFragment", "Trying to save settings when activity is not PTTActivity");
                }
            }
        }
        // The keyboard is hidden for both saving paths, and only when both the activity and the
        // view exist.
        if (result != 0) {

            Activity activity = getActivity();
            View view = getView();

            if (activity != null && view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        if (result == 2) {
            session.connect();
        }
        if (result == 1) {
            // The old session is destroyed and cleared before the next getInstance calls, which
            // then initialize and sync settings 22 and 6.
            session.destroy(true);
            session.clearInstance();
            PttpLib.Companion.getInstance(getAppContext()).initialize();
            // The old session's settings listener heard of the new user and password, but its queued changes went with it.
            PttpLib.Companion.getInstance(getAppContext()).syncSetting(22);
            PttpLib.Companion.getInstance(getAppContext()).syncSetting(6);
        }
    }
}
