package core;

import android.view.View;

import com.dornefen.ptt.DrawerHeaderUpdater;
import com.mikepenz.materialdrawer.Drawer;

/**
 * Drawer open/close listener: on opening the header shows the current presence, and the one-shot
 * click guard (hidden) is cleared so the next item click is handled.
 */
public final class DrawerItemClickCallback implements Drawer.OnDrawerListener {
    public final DrawerHeaderUpdater controller;

    public DrawerItemClickCallback(DrawerHeaderUpdater controller) {
        this.controller = controller;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        controller.hidden = false;
        controller.updateHeaderIcon();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }
}
