package com.dornefen.ptt;

import static com.dornefen.ptt.Session.settle;
import static com.dornefen.ptt.Session.waitUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.MainTabsFragment;
import app.ui.MessagesFragment;
import app.ui.MessagesViewerFragment;
import app.ui.PTTFragment;

/** Test helper for the chats tests: what another client sends, and what a list row shows. */
final class Chats {
    private Chats() {}

    /** The provider's messaging features (chats tab 96, sending 79, images 74/80 with an RCS server 30, calls 94), set before sign-in. */
    static void enableMessaging(PttpSettings s) {
        for (int key : new int[] { 96, 79, 74, 80, 94 }) s.setBool(key, true);
        s.setString(30, "localhost");
    }

    /** Robolectric has no default notification sound: the device rings silent. */
    static void silentRinger(android.content.Context context) {
        ((android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
    }

    /** alice signs in with the messaging features on and the ringer silent; bob is another user. */
    static Session.Other signInWithBob(Session s) throws Exception {
        s.loginScreen();
        enableMessaging(s.lib().getSettings());
        silentRinger(s.app);
        s.signIn("alice", "secret");
        return new Session.Other("bob");
    }

    /** bob writes first; alice opens that conversation from the chats list. */
    static MessagesViewerFragment openConversation(Session s, Session.Other bob, String text) throws InterruptedException {
        MessagesFragment chats = (MessagesFragment) openTab(s.activity, com.tigoptt.ptt.R.string.MainCall_Messages);
        sendText(bob.core, "sip:alice", text);
        waitUntil(() -> chats.messageList.getAdapter().getCount() == 1);
        row(chats.messageList, 0).performClick();
        settle();
        return (MessagesViewerFragment) s.activity.mCurrentFragment;
    }

    static long client(pttp core) {
        return pttp.getRef(core);
    }

    static void sendText(pttp from, String to, String text) {
        PttpContact peer = new PttpContact(to);
        from.getIm().send(new PttpTextMessage(PttpModuleJNI.new_PttpTextMessage__SWIG_1(PttpContact.getCPtr(peer), peer, text), true));
    }

    static void sendCallbackRequest(pttp from, String to) {
        PttpContact peer = new PttpContact(to);
        from.getIm().send(new PttpCallbackRequest(PttpModuleJNI.new_PttpCallbackRequest__SWIG_1(PttpContact.getCPtr(peer), peer), true));
    }

    static void sendGroupText(pttp from, String groupUri, String text) {
        PttpContact peer = new PttpContact(groupUri);
        from.getIm().send(new PttpTextMessage(PttpModuleJNI.new_PttpTextMessage__SWIG_3(PttpContact.getCPtr(peer), peer, groupUri, text), true));
    }

    /** A private call from one client to a user. */
    static void call(pttp from, String to) {
        PttpUserList users = new PttpUserList();
        users.add(new PttpUser(to, ""));
        PttpModuleJNI.PttpSessions_call__SWIG_5(PttpModuleJNI.pttp_get_sessions(client(from)), null, users.swigCPtr, users);
    }

    /** A group call from one client. */
    static void callGroup(pttp from, String uri, String name) {
        PttpGroup g = new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_1(uri, name), true);
        PttpModuleJNI.PttpSessions_call__SWIG_1(PttpModuleJNI.pttp_get_sessions(client(from)), null, PttpGroup.getGroupPtr(g), g);
    }

    /** The client hangs up its active call. */
    static void hangUp(pttp from) {
        PttpModuleJNI.PttpCall_end(PttpModuleJNI.PttpSessions_getActiveCall(PttpModuleJNI.pttp_get_sessions(client(from)), null), null);
    }

    /** A group in the contact book of each client, as the XDM server keeps it. */
    static void addGroup(String uri, String name, pttp... members) throws InterruptedException {
        for (pttp core : members) {
            PttpGroup g = new PttpGroup(PttpModuleJNI.new_PttpGroup__SWIG_1(uri, name), true);
            PttpModuleJNI.PttpContact_add(PttpContact.getCPtr(g), g, client(core));
        }
        settle();
    }

    /** Selects a main tab by its title, as a tap on it does, and returns its fragment. */
    static PTTFragment openTab(PTTActivity activity, int titleRes) throws InterruptedException {
        MainTabsFragment tabs = (MainTabsFragment) activity.mCurrentFragment;
        int i = tabs.pagerAdapter.tabTitles.indexOf(activity.getString(titleRes));
        tabs.tabLayout.getTabAt(i).select();
        settle();
        return tabs.getCurrentFragment();
    }

    /** The row view a list shows at a position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, new FrameLayout(list.getContext()));
    }

    /** Taps the item of the bottom sheet on screen whose menu id is given. */
    static void tapSheetItem(int itemId) {
        android.widget.GridView grid = grid(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof android.view.MenuItem && ((android.view.MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no sheet item " + itemId);
    }

    private static android.widget.GridView grid(View v) {
        if (v instanceof android.widget.GridView) return (android.widget.GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
