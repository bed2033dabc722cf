package com.dornefen.ptt;

import static com.dornefen.ptt.Session.settle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.MainTabsFragment;
import app.ui.PTTFragment;

/** Test helper for the chats tests: what another client sends, and what a list row shows. */
final class Chats {
    private Chats() {}

    /** The provider's messaging features (chats tab 96, sending 79, media 74/61/80/81, calls 94), set before sign-in. */
    static void enableMessaging(PttpSettings s) {
        for (int key : new int[] { 96, 79, 74, 61, 80, 81, 30, 94 }) s.setBool(key, true);
    }

    /** Robolectric has no default notification sound: the device rings silent. */
    static void silentRinger(android.content.Context context) {
        ((android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
    }

    static long client(pttp core) {
        return pttp.getRef(core);
    }

    static void sendText(pttp from, String to, String text) {
        PttpContact peer = new PttpContact(to);
        from.getIm().send(new PttpTextMessage(PttpModuleJNI.new_PttpTextMessage__SWIG_1(PttpContact.getCPtr(peer), peer, text), true));
    }

    static void sendGroupText(pttp from, String groupUri, String text) {
        PttpContact peer = new PttpContact(groupUri);
        from.getIm().send(new PttpTextMessage(PttpModuleJNI.new_PttpTextMessage__SWIG_3(PttpContact.getCPtr(peer), peer, groupUri, text), true));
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

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
