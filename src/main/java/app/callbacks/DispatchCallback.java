/*
 * Routes UI callbacks to behaviour on a target object, with the int kind choosing the dialog-click
 * handler. Drawer clicks cast the target to DrawerHeaderUpdater and use its hidden flag as a guard
 * against handling another click. By the drawer item's identifier they open a fragment, show a
 * dialog or change presence status. Dialog button clicks cast the target to MessagesFragment for
 * kind 3 and to PermissionsManager for every other kind, so the constructor's target must match
 * how the instance is used.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dornefen.ptt.DrawerHeaderUpdater;
import com.dornefen.ptt.PttpIm;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpModuleJNI;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import app.attachment.PermissionsManager;
import app.ui.AboutFragment;
import app.ui.LogListFragment;
import app.ui.MessagesFragment;
import app.ui.ReportIssueFragment;
import app.ui.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback that dispatches to one of several handlers by its kind.
 */
public final class DispatchCallback implements Drawer.OnDrawerItemClickListener, MaterialDialog.SingleButtonCallback {
    public final int kind;
    public final Object target;

    /**
     * Nothing ties target to kind here; a mismatched pair fails with ClassCastException only when
     * a callback fires.
     */
    public DispatchCallback(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Drawer view pressed callback
     */
    @Override
    public boolean onItemClick(final View v, final int position, final IDrawerItem drawerItem) {
        DrawerHeaderUpdater updater = (DrawerHeaderUpdater)this.target;
        // Throws NullPointerException before any state changes if the target is null.
        updater.getClass();
        // The identifier is a long; the cast keeps its low 32 bits.
        final int menuId = (int) drawerItem.getIdentifier();
        // While hidden is true further clicks are ignored; this method sets it, and only the
        // unknown-identifier branch clears it again.
        if (updater.hidden) {
            return false;
        }
        updater.hidden = true;
        switch (menuId) {
            // Log Files
            case 0: {
                updater.activity.addFragment(new LogListFragment());
                break;
            }
            // Settings
            case 2: {
                updater.activity.addFragment(new SettingsFragment());
                break;
            }
            // About
            case 3: {
                final Fragment fragment = new AboutFragment();
                final Bundle args = new Bundle();
                // Arguments are attached before addFragment, since a fragment's arguments cannot
                // be replaced once its state is saved.
                args.putBoolean("IS_ABOUT_LOGIN_SCREEN",false);
                fragment.setArguments(args);
                updater.activity.addFragment(fragment);
                break;
            }
            // Report Issue
            case 4: {
                updater.activity.addFragment(new ReportIssueFragment());
                break;
            }
            case 5: {
                updater.activity.showLogoutDialog();
                break;
            }
            case 6: {
                updater.activity.showExitDialog();
                break;
            }
            // Cases 7 to 10 each pass a different status number to updatePresenceStatus, then
            // refresh the header icon to match.
            case 7: {
                updater.activity.updatePresenceStatus(3);
                updater.updateHeaderIcon();
                break;
            }
            case 8: {
                updater.activity.updatePresenceStatus(2);
                updater.updateHeaderIcon();
                break;
            }
            case 9: {
                updater.activity.updatePresenceStatus(1);
                updater.updateHeaderIcon();
                break;
            }
            case 10: {
                updater.activity.updatePresenceStatus(4);
                updater.updateHeaderIcon();
                break;
            }
            // Identifiers without a case, such as 1, leave the click unhandled and clear hidden so
            // the next click is processed.
            default: {
                updater.hidden = false;
            }
        }
        // Returns false on every path, handled or not.
        return false;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction action) {
        // Kind 3 deletes all messages; every other kind only clears the PermissionsManager's
        // dialogShowing flag.
        switch(this.kind) {
            default: {
                final PermissionsManager _this = (PermissionsManager) this.target;
                Intrinsics.checkNotNullParameter(_this, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$noName_0");
                Intrinsics.checkNotNullParameter(action, "$noName_1");
                _this.setDialogShowing(false);
                break;
            }

            case 3: {
                final MessagesFragment _this = (MessagesFragment) this.target;
                final int status = MessagesFragment.UNSET_VALUE;
                _this.getClass();
                final PttpIm im = PttpLib.Companion.getInstance(_this.getAppContext()).getIm();
                // With no IM instance nothing is deleted, but the list is still reloaded.
                if (im != null) {
                    PttpModuleJNI.PttpIm_deleteAll(im.cPtr, im);
                }
                _this.reloadMessages();
                break;
            }
        }
    }
}
