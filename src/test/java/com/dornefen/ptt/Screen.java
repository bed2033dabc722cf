package com.dornefen.ptt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import app.ui.LoginFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: Session's login screen (activity first, service running, binding unanswered),
 * keeping the activity's controller so that a test can take it through Android's lifecycle
 * (a new intent, pause on finish).
 */
final class Screen {
    private Screen() {
    }

    static ActivityController<PTTActivity> loginScreen(Session s) {
        shadowOf(s.app).declareComponentUnbindable(new ComponentName(s.app, PTTService.class));
        ActivityController<PTTActivity> screen = Robolectric.buildActivity(PTTActivity.class,
                s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName())).setup();
        s.activity = screen.get();
        s.service = Robolectric.buildService(PTTService.class).create().startCommand(0, 1);
        s.activity.setMode(2);
        ShadowLooper.idleMainLooper();
        assertTrue(s.activity.mCurrentFragment instanceof LoginFragment);
        return screen;
    }
}
