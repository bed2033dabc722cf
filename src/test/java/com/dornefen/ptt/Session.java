package com.dornefen.ptt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import app.click.NativeRef;
import app.ui.LoginFragment;
import app.ui.MainTabsFragment;

import com.tigoptt.ptt.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: puts the app where a valid licence puts it (activity first, service running,
 * binding unanswered, as StartTest does), signs a user in, and makes more users as second clients
 * of the stand-in's server. The stand-in and PttpLib live once per JVM: each test class that signs
 * in runs in its own JVM (surefire reuseForks=false) and signs in once.
 */
public final class Session {
    public final Application app = RuntimeEnvironment.getApplication();
    public PTTActivity activity;
    /** The activity's controller, to take it through Android's lifecycle (a new intent, pause). */
    public ActivityController<PTTActivity> screen;
    public ServiceController<PTTService> service;

    public Session() {
        // Android points this at the APK's native libraries; here they are the stand-in's.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // The app's crash handler ends the process, here the whole test JVM, for an exception on
        // any thread (one left running past a test included); the JVM's default only reports it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Grants what the app asks for, as a user answering every permission prompt would. */
    public void grantRequestedPermissions() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** The login form that a valid licence continues to. */
    public PTTActivity loginScreen() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PTTService.class));
        screen = Robolectric.buildActivity(PTTActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        activity = screen.get();
        service = Robolectric.buildService(PTTService.class).create().startCommand(0, 1);
        activity.setMode(2);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.mCurrentFragment instanceof LoginFragment);
        return activity;
    }

    /** Signs in from the login form and waits for the main tabs. */
    public PTTActivity signIn(String user, String password) throws Exception {
        if (activity == null) loginScreen();
        grantRequestedPermissions();
        submitLogin(user, password);
        waitUntil(() -> activity.mCurrentFragment instanceof MainTabsFragment);
        waitUntil(() -> lib().isSipConnected());
        return activity;
    }

    /** Types the user and password into the login form and taps Login. */
    public void submitLogin(String user, String password) {
        View login = activity.mCurrentFragment.getView();
        ((EditText) login.findViewById(R.id.initial_username)).setText(user);
        ((EditText) login.findViewById(R.id.initial_password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    public PttpLib lib() {
        return PttpLib.Companion.getInstance(app);
    }

    /** Runs the main looper until the condition holds (the stand-in answers on its own thread). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Lets the stand-in's thread and the main looper settle. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    public void end() {
        if (service != null) service.destroy();
    }

    /** Another user: a second client of the stand-in's server, registered, recording its events. */
    public static final class Other extends PttpEventHandler {
        public final pttp core = new pttp(null);
        public final List<PttpEvent> events = new CopyOnWriteArrayList<>();

        public Other(String user) throws InterruptedException {
            PttpSettings s = settings();
            s.setString(22, user);
            s.setString(6, "pw-" + user);
            PttpModuleJNI.pttp_set_event_handler(pttp.getRef(core), getCPtr(this), this);
            PttpSipService sip = core.getSipService();
            PttpModuleJNI.PttpSipService_connect(sip.swigCPtr, sip, 1);
            waitUntil(() -> saw(PttpSipRegisteredEvent.class));
        }

        public PttpSettings settings() {
            return new PttpSettings(new NativeRef(PttpModuleJNI.pttp_get_settings(pttp.getRef(core))));
        }

        @Override public void handleEvent(PttpEvent event) {
            events.add(event);
        }

        public boolean saw(Class<? extends PttpEvent> kind) {
            for (PttpEvent e : events) if (kind.isInstance(e)) return true;
            return false;
        }
    }
}
