/*
 * Checks start-up as far as the licence screen, and the login form behind it. The first test
 * grants permissions and hands over a created PTTService as the bind result before building the
 * launcher activity. It then accepts the privacy dialog, skips started intents without a
 * component, and expects PTTActivity to finish into ProviderCode, whose dialog shows the manual
 * code field and message. The other two tests use Session, which reaches the login form without
 * the licence check, either to sign in and reach the main tabs with SIP connected or to submit an
 * empty password and see the invalid-credentials message. The After step destroys the first test's
 * service, and each Session is ended in a finally block.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.LoginFragment;
import app.ui.MainTabsFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by serviceForBinding, so the After step destroys only the first test's service; the
     * Session tests destroy theirs through end.
     */
    private ServiceController<PTTService> service;

    @Before
    public void host() {
        // Android points this at the APK's native libraries; here they are the stand-in's.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
    }

    /** Grants what the app asks for, as a user answering every permission prompt would. */
    private void grantRequestedPermissions() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Android creates the service when the activity starts and binds it; here the test hands it over. */
    private void serviceForBinding() {
        // The controller is kept so the After step can destroy the service, and onBind is called
        // here so its binder can be registered as the answer to the activity's bind.
        service = Robolectric.buildService(PTTService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PTTService.class),
                service.get().onBind(new Intent(app, PTTService.class)));
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    @Test
    public void theAppStartsAndStopsAtTheProviderCodeScreen() throws Exception {
        assertTrue(app instanceof DornefenPushToTalk);
        grantRequestedPermissions();
        serviceForBinding();

        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The cast expects the latest dialog to be the privacy MaterialDialog; any other dialog
        // fails the test with a ClassCastException.
        MaterialDialog privacy = (MaterialDialog) ShadowDialog.getLatestDialog();
        privacy.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling runs the work the click posted, which is what starts the next activities.
        ShadowLooper.idleMainLooper();

        // The permission prompts come first (answered above), then the licence is checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started.getComponent() == null) started = shadowOf(activity).getNextStartedActivity();
        // ProviderCode being started while PTTActivity finishes shows that the licence check
        // routed away from the login form.
        assertEquals(ProviderCode.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // ProviderCode is built from the started intent so that it sees whatever extras
        // PTTActivity put in it.
        ProviderCode providerCode = Robolectric.buildActivity(ProviderCode.class, started).setup().get();
        MaterialDialog codeDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(codeDialog.isShowing());
        // The code field must be visible, so that a user can type the code by hand.
        EditText codeField = codeDialog.getCustomView().findViewById(R.id.provider_code_edit);
        assertEquals(View.VISIBLE, codeField.getVisibility());
        // The dialog's name view must read the manual provider-code message resource.
        assertEquals(app.getString(R.string.provider_code_message_manual),
                ((TextView) codeDialog.getCustomView().findViewById(R.id.name)).getText().toString());
    }

    /**
     * Behind the licence: the login form that a valid licence continues to (Session puts the app
     * there without reaching the licence check, and without passing it).
     */
    @Test
    public void signingInRegistersAndShowsTheMainTabs() throws Exception {
        Session s = new Session();
        try {
            PTTActivity activity = s.signIn("alice", "secret");
            assertTrue(PttpLib.Companion.getInstance(app).isSipConnected());
            assertTrue(activity.mCurrentFragment instanceof MainTabsFragment);
        } finally {
            s.end();
        }
    }

    @Test
    public void signingInWithAnEmptyFieldShowsItsMessage() throws Exception {
        Session s = new Session();
        try {
            PTTActivity activity = s.loginScreen();
            // A filled user name with an empty password is enough to get the invalid-credentials
            // message.
            s.submitLogin("alice", "");
            // Idling runs the click's posted work, so the snackbar exists before it is looked up.
            ShadowLooper.idleMainLooper();
            // Looked up by the Material library's snackbar text id among the activity's views.
            TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(app.getString(R.string.Initial_InvalidCredentials), message.getText().toString());
            // The form stays on screen: the rejected submission does not move to another fragment.
            assertTrue(activity.mCurrentFragment instanceof LoginFragment);
        } finally {
            s.end();
        }
    }
}
