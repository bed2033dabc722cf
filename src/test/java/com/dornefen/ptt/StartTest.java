package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.LoginFragment;
import app.ui.MainTabsFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
    private PTTService serviceForBinding() {
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PTTService.class),
                service.onBind(new Intent(app, PTTService.class)));
        return service;
    }

    @Test
    public void theAppStartsAndStopsAtTheProviderCodeScreen() throws Exception {
        assertTrue(app instanceof DornefenPushToTalk);
        grantRequestedPermissions();
        serviceForBinding();

        PTTActivity activity = Robolectric.buildActivity(PTTActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        MaterialDialog privacy = (MaterialDialog) ShadowDialog.getLatestDialog();
        privacy.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The permission prompts come first (answered above), then the licence is checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started.getComponent() == null) started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProviderCode.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ProviderCode providerCode = Robolectric.buildActivity(ProviderCode.class, started).setup().get();
        MaterialDialog codeDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(codeDialog.isShowing());
        EditText codeField = codeDialog.getCustomView().findViewById(R.id.provider_code_edit);
        assertEquals(View.VISIBLE, codeField.getVisibility());
        assertEquals(app.getString(R.string.provider_code_message_manual),
                ((TextView) codeDialog.getCustomView().findViewById(R.id.name)).getText().toString());
    }
}
