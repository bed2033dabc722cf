/*
 * Reaches the account screen through the login form and checks that saving validates before
 * anything is written. Each refusal is checked three ways: the message shown, setting 23 (the key
 * Provider.signIn writes the domain to) left unchanged, and AccountFragment still current.
 */
package com.dornefen.ptt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.AboutFragment;
import app.ui.AccountFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About from the login form, seven taps on the logo and code 1985 open the account settings; an empty domain is refused, and so is a cleared number, before anything is written. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private final Session s = new Session();

    @After
    public void end() {
        s.end();
    }

    @Test
    public void code1985OpensAccountAndAnEmptyDomainIsRefused() throws Exception {
        Screens.licensed();
        s.loginScreen();
        // On the login form the first logo tap opens About; the seven taps below hit the logo
        // again on that screen.
        Screens.tap(s, R.id.main_logo);
        assertTrue(s.activity.mCurrentFragment instanceof AboutFragment);
        for (int i = 0; i < 7; i++) Screens.tap(s, R.id.main_logo);
        // After the seventh tap the latest dialog is the code prompt, whose custom view is the
        // code field.
        MaterialDialog code = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) code.getCustomView()).setText("1985");
        code.getActionButton(DialogAction.POSITIVE).performClick();
        Session.settle();
        assertTrue(s.activity.mCurrentFragment instanceof AccountFragment);

        // The value before any edit; both refusals compare against it to show nothing was stored.
        String domain = s.lib().getSettings().getString(23);
        ((EditText) Screens.row(s, R.id.user_domain)).setText("");
        Screens.tap(s, R.id.saveButton);
        // The domain error is looked for anywhere in the window's view tree, through the local
        // shows helper.
        assertTrue(shows(s.activity.getWindow().getDecorView(), "Invalid domain"));
        assertEquals(domain, s.lib().getSettings().getString(23));
        assertTrue(s.activity.mCurrentFragment instanceof AccountFragment);

        ((EditText) Screens.row(s, R.id.user_domain)).setText("changed.example");
        ((EditText) Screens.row(s, R.id.proxy_uri)).setText("sip:proxy.example");
        ((EditText) Screens.row(s, R.id.xdms_url)).setText("http://xdms.example");
        ((EditText) Screens.row(s, R.id.rtp_start_port)).setText("4000");
        ((EditText) Screens.row(s, R.id.rtp_end_port)).setText("4100");
        ((EditText) Screens.row(s, R.id.sip_port)).setText("");
        // The other fields hold plausible values, so this refusal is tied to the emptied SIP port.
        Screens.tap(s, R.id.saveButton);
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        assertEquals(domain, s.lib().getSettings().getString(23));
        assertTrue(s.activity.mCurrentFragment instanceof AccountFragment);
    }

    /**
     * Depth-first search of a view tree: true when a TextView's text, as a String, equals text
     * exactly or when any descendant matches; a non-TextView leaf gives false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
