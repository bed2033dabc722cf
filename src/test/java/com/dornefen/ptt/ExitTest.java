/*
 * Signs alice in with setting 82 synced beforehand, selects sticky footer item 6 in the drawer and
 * confirms the exit dialog. It then checks that the activity finishes, that SIP disconnects once
 * the screen is paused, and that the next stopped service is PTTService.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /** Exit in the drawer (a provider's setting 82), confirmed, signs out, closes the app and stops the service. */
    @Test
    public void exitFromTheDrawerSignsOutAndStopsTheApp() throws Exception {
        Session s = new Session();
        s.loginScreen();
        ActivityController<PTTActivity> screen = s.screen;
        PttpSettings settings = s.lib().getSettings();
        // Set after the login screen exists and synced before sign-in, so the stored value is in
        // place when alice signs in.
        settings.setBool(82, true);
        settings.sync();
        s.signIn("alice", "secret");

        s.activity.mDrawerController.drawerHolder.setStickyFooterSelection(6L, true);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog is identified by its text matching the exit question resource.
        assertEquals(s.app.getString(R.string.messagebox_ask_exit_text), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(s.activity.isFinishing());

        // The disconnect is awaited only after the finishing activity is paused.
        screen.pause();
        Session.waitUntil(() -> !s.lib().isSipConnected());
        assertEquals(PTTService.class.getName(), shadowOf(s.app).getNextStoppedService().getComponent().getClassName());
        s.end();
    }
}
