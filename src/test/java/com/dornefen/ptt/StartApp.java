/*
 * Walks the app's start-up chain in Robolectric and prints each step instead of asserting.
 * Permissions are granted and a created PTTService is registered as the bind result. The launcher
 * activity is then built and printed, the privacy dialog's positive button is clicked if that
 * dialog is showing, and each activity started after that is built from its intent and printed in
 * turn. show prints an activity's visible text views, plus those of the latest dialog if it is
 * showing, and print walks the view tree depth first.
 */
package com.dornefen.ptt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the app in Robolectric as Android starts it (the Application,
 * then the launcher activity, the service it starts and binds, the activity it goes on to) and
 * prints what each screen shows. A user agrees to the privacy policy and grants the permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        PTTService service = Robolectric.buildService(PTTService.class).create().get();
        // Registering this binder beforehand means the activity's bindService call is answered
        // with this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PTTService.class),
                service.onBind(new Intent(app, PTTService.class)));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== Application " + app.getClass().getName() + " started");
        Activity activity = Robolectric.buildActivity(PTTActivity.class, intent).setup().get();
        show(activity);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The instanceof check lets the run go on when there is no latest dialog or it is of
        // another kind.
        if (privacy instanceof MaterialDialog) {
            System.out.println("-- the user taps " + ((MaterialDialog) privacy).getActionButton(DialogAction.POSITIVE).getText());
            ((MaterialDialog) privacy).getActionButton(DialogAction.POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
        // Each pass reads the next started intent from the newest activity, because activity is
        // replaced inside the loop, so the chain is followed until an activity starts nothing
        // more.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            // Intents without a component, such as the permission prompts, are logged by their
            // action and skipped, since there is no class to build.
            if (next.getComponent() == null) {
                System.out.println("-- asks " + next.getAction());
                continue;
            }
            System.out.println("-- " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " finishes and" : "") + " starts " + next.getComponent().getShortClassName());
            // asSubclass throws at once if the named component is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(activity);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== Screen " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "   ");
        // The latest dialog can belong to an earlier screen, hence the isShowing check before
        // printing it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            print(dialog.getWindow().getDecorView(), "     ");
        }
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets; for example, an empty field with the
            // hint Password prints [Password], and a view with neither prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so the output is a flat list rather than a nested
            // one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
