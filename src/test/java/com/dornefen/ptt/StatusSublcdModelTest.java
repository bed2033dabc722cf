package com.dornefen.ptt;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SublcdManager;

import com.tigoptt.ptt.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;

/** On a model with a sub-LCD (TELO_TE390): the status is written on the device's "sublcd" service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StatusSublcdModelTest.Te390.class)
public class StatusSublcdModelTest {
    /** What the device's sub-LCD shows. */
    static final List<String> shown = new CopyOnWriteArrayList<>();

    /** The app on that device: model and vendor service are the device's before the app starts. */
    public static class Te390 extends DornefenPushToTalk {
        @Override public void onCreate() {
            ShadowBuild.setModel("TELO_TE390");
            ShadowContextImpl host = Shadow.extract(getBaseContext());
            host.setSystemService("sublcd", new SublcdManager() {
                @Override public void drawText(Context context, int x, int y, int width, int height, int textSize, String text,
                                               int color, int align, int style) {
                    shown.add(text);
                }
            });
            super.onCreate();
        }
    }

    private final Session session = new Session();

    @After
    public void end() {
        session.end();
    }

    @Test
    public void theSubLcdShowsTheStatus() throws Exception {
        session.signIn("alice", "secret");
        Session.waitUntil(() -> shown.contains(session.app.getString(R.string.Calls_NoActiveCalls)));
    }
}
