/*
 * Signs alice in with setting 82 synced, selects drawer item 5 and confirms the logout dialog. It
 * then checks that SIP disconnects and the activity stays open showing LoginFragment instead of
 * finishing.
 */
package com.dornefen.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.LoginFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tigoptt.ptt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    /** Logout in the drawer (a provider's setting 82), confirmed, signs out and shows the login screen. */
    @Test
    public void logoutFromTheDrawerSignsOutToTheLoginScreen() throws Exception {
        Session s = new Session();
        s.loginScreen();
        PttpSettings settings = s.lib().getSettings();
        settings.setBool(82, true);
        settings.sync();
        s.signIn("alice", "secret");

        s.activity.mDrawerController.drawerHolder.setSelection(5L, true);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog is identified by its text matching the logout question resource.
        assertEquals(s.app.getString(R.string.messagebox_ask_logout_text), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        Session.waitUntil(() -> !s.lib().isSipConnected());
        // settle lets the work that follows the disconnect run before the current fragment is
        // checked.
        Session.settle();
        assertTrue(s.activity.mCurrentFragment instanceof LoginFragment);
        // Unlike exit, logout must keep the activity running.
        assertFalse(s.activity.isFinishing());
        s.end();
    }
}
