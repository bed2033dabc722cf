package com.dornefen.ptt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import app.click.PttLicense;

import com.dornefen.ptt.Session;
import com.tigoptt.ptt.R;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: taps a drawer item as a user does, and reads what a settings row shows. */
final class Screens {
    private Screens() {
    }

    /**
     * Where a valid licence puts the app: PttLicense holds a licence object (the stand-in's, whose
     * lookups still refuse).
     */
    static void licensed() throws java.io.IOException {
        PttLicense.instance = new PttLicense(new ByteArrayInputStream(new byte[0]));
    }

    /** Opens the drawer and taps the item with the given identifier (2 settings, 3 about, 4 report issue, 0 logs). */
    static void drawer(Session s, long item) throws InterruptedException {
        s.activity.mDrawerController.drawerHolder.openDrawer();
        Session.settle();
        s.activity.mDrawerController.drawerHolder.setSelection(item, true);
        Session.settle();
    }

    /** Taps the row with the given id on the current screen. */
    static void tap(Session s, int row) throws InterruptedException {
        s.activity.mCurrentFragment.getView().findViewById(row).performClick();
        Session.settle();
    }

    /** Drawer → Settings, then the given row of the settings menu. */
    static void open(Session s, int menuRow) throws InterruptedException {
        drawer(s, 2);
        tap(s, menuRow);
    }

    static View row(Session s, int id) {
        return s.activity.mCurrentFragment.getView().findViewById(id);
    }

    static SharedPreferences prefs(Session s) {
        return s.app.getSharedPreferences("DornefenPTT", Context.MODE_PRIVATE);
    }

    /** Presses Back as a user does (the screen is paused and popped). */
    static void back(Session s) throws InterruptedException {
        s.activity.onBackPressed();
        Session.settle();
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
