package com.dornefen.ptt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** On a model whose status LED is driven by "yk.led" broadcasts (toronto_sd7). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StatusLedModelTest.Sd7.class)
public class StatusLedModelTest {
    /** The app on that device: the model is the device's before the app starts. */
    public static class Sd7 extends DornefenPushToTalk {
        @Override public void onCreate() {
            ShadowBuild.setModel("toronto_sd7");
            super.onCreate();
        }
    }

    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    @Test
    public void theStatusLedFollowsTheConnection() throws Exception {
        session.signIn("alice", "secret");
        boolean lit = false;
        for (Intent i : shadowOf(session.app).getBroadcastIntents()) {
            lit |= "yk.led".equals(i.getAction()) && "none".equals(i.getStringExtra("color"));
        }
        assertTrue(lit);
    }
}
