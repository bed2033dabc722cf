package com.dornefen.ptt.contacts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.ContactFragment;
import app.ui.MainTabsFragment;
import app.ui.PTTFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.PttpMessage;
import com.dornefen.ptt.PttpMessageReceivedEvent;
import com.dornefen.ptt.PttpMessageVisitor;
import com.dornefen.ptt.PttpEvent;
import com.dornefen.ptt.PttpSettings;
import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: alice signs in with the features a provider switches on, then taps through the screens. */
final class Provider {
    static final String DOMAIN = "ptt.test";

    private Provider() {}

    /** Signs alice in behind the licence with domain 23 and the provider's feature settings on. */
    static Session signIn() throws Exception {
        Session s = new Session();
        s.loginScreen();
        PttpSettings settings = s.lib().getSettings();
        settings.setString(23, DOMAIN);
        for (int key : new int[] {27, 72, 73, 75, 76, 77, 82, 83, 93, 94, 95, 96, 100}) settings.setBool(key, true);
        s.signIn("alice", "secret");
        frames();
        return s;
    }

    /** Another user of the same domain. */
    static Session.Other other(String user) throws InterruptedException {
        return new Session.Other(user + "@" + DOMAIN);
    }

    /** Lets the stand-in answer and the main looper draw (its clock moves on a little). */
    static void frames() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static MainTabsFragment tabs(Session s) {
        return s.activity.mMainFragment;
    }

    /** Taps the main tab with this title and returns its page. */
    static PTTFragment tab(Session s, int title) throws Exception {
        MainTabsFragment tabs = tabs(s);
        String text = s.app.getString(title);
        for (int i = 0; i < tabs.tabLayout.getTabCount(); i++) {
            if (text.contentEquals(tabs.tabLayout.getTabAt(i).getText())) tabs.tabLayout.getTabAt(i).view.performClick();
        }
        frames();
        return tabs.getCurrentFragment();
    }

    /** Taps an options-menu item of the screen shown. */
    static void menu(Session s, int id) throws InterruptedException {
        shadowOf(s.activity).clickMenuItem(id);
        frames();
    }

    /** The row (a direct child of the list) that shows this text, once the list has drawn it. */
    static View row(ViewGroup list, String text) throws InterruptedException {
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
            }
            frames();
        }
        return null;
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the item of the list dialog shown last (a long-press menu). */
    static void pick(String item) throws InterruptedException {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View row = row(dialog.getRecyclerView(), item);
        assertNotNull("no item " + item, row);
        row.performClick();
        frames();
    }

    /** Long-presses the row of the list that shows this text and taps an item of its menu. */
    static void longPress(ViewGroup list, String text, int item) throws InterruptedException {
        View row = row(list, text);
        assertNotNull("no row " + text, row);
        row.performLongClick();
        frames();
        pick(list.getContext().getString(item));
    }

    /** Fills the contact form shown and saves it. */
    static void saveContact(Session s, String name, String username) throws InterruptedException {
        View form = ((ContactFragment) s.activity.mCurrentFragment).getView();
        ((EditText) form.findViewById(R.id.contact_name)).setText(name);
        ((EditText) form.findViewById(R.id.contact_username)).setText(username);
        form.findViewById(R.id.saveContactButton).performClick();
        frames();
    }

    /** Adds a contact as a user does: Contacts tab, menu "add contact", the form, save. */
    static void addContact(Session s, String name, String username) throws Exception {
        tab(s, R.string.MainCall_Contacts);
        menu(s, R.id.option_addcontact);
        saveContact(s, name, username);
        Session.waitUntil(() -> s.app.getString(R.string.Contact_ContactSaved).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        frames();
    }

    /** The snackbar text shown, or null. */
    static String snackbar(Session s) {
        TextView t = s.activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** The messages of this kind that another user received, as its message visitor sees them. */
    static List<PttpMessage> received(Session.Other o, Class<? extends PttpMessage> kind) {
        List<PttpMessage> seen = new ArrayList<>();
        PttpMessageVisitor visitor = new PttpMessageVisitor() {
            @Override public void visitPttpCallbackRequest(com.dornefen.ptt.PttpCallbackRequest m) { add(m); }
            @Override public void visitPttpGroupAdvert(com.dornefen.ptt.PttpGroupAdvert m) { add(m); }
            void add(PttpMessage m) { if (kind.isInstance(m)) seen.add(m); }
        };
        for (PttpEvent e : o.events) if (e instanceof PttpMessageReceivedEvent) e.getMessage().accept(visitor);
        return seen;
    }
}
