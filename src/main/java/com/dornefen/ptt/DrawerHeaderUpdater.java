/*
 * Shows the user's presence as the icon in the navigation drawer header and reports whether the
 * drawer is open. The icon view and the drawer holder are public fields that callers assign after
 * construction. Until they are set, the icon update returns early and the open check returns
 * false.
 */
package com.dornefen.ptt;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.tigoptt.ptt.R;

import com.mikepenz.materialdrawer.Drawer;

public class DrawerHeaderUpdater {
    public ImageView headerIcon;
    public TextView headerTitle;
    public PTTActivity activity;
    public Drawer drawerHolder;
    public boolean drawerDisabled = false;
    public boolean hidden = false;
    public int drawerState = 1;

    public DrawerHeaderUpdater(PTTActivity activity) {
        this.activity = activity;
    }

    public boolean isDrawerOpen() {
        // Returns false instead of failing when the holder is not set up yet (Drawer checks its layout and panel).
        return this.drawerHolder != null && this.drawerHolder.isDrawerOpen();
    }

    /**
     * Needs headerIcon to be assigned. Its context is used only to get PttpLib, while the
     * drawables and the color come from the application context.
     */
    public void updateHeaderIcon() {
        if (this.headerIcon == null) {
            return;
        }
        PttpLib lib = PttpLib.Companion.getInstance(this.headerIcon.getContext());
        ImageView imageView = this.headerIcon;
        Context context = DornefenPushToTalk.instance.getApplicationContext();
        Drawable avatar;
        if (lib.isPresenceSupported()) {
            // Presence codes map to drawables: 2 gives do-not-disturb, 3 online and 4 the
            // emergency contact icon, and any other code gives invisible. The int variable is
            // reused to hold the chosen resource id.
            int status = lib.getPresenceStatus();
            if (status == 2) {
                status = R.drawable.drawer_header_user_do_not_disturb;
            } else if (status == 3) {
                status = R.drawable.drawer_header_user_online;
            } else if (status != 4) {
                status = R.drawable.drawer_header_user_invisible;
            } else {
                status = R.drawable.contact_emergency;
            }
            avatar = ContextCompat.getDrawable(context, status);
        } else {
            // Without presence support a fixed online icon is shown.
            avatar = ContextCompat.getDrawable(context, R.drawable.contact_online);
        }
        if (avatar != null) {
            // The icon is tinted by multiplying it with the drawer icon color. A missing drawable
            // skips the tint and is still set, which clears the background.
            avatar.setColorFilter(ContextCompat.getColor(context, R.color.drawer_icon), PorterDuff.Mode.MULTIPLY);
        }
        imageView.setBackgroundDrawable(avatar);
    }
}
