package callbacks;

import android.view.View;

import com.dornefen.ptt.DrawerHeaderUpdater;
import com.mikepenz.materialdrawer.Drawer;

/**
 * Toolbar navigation click while the drawer indicator is off (drawer locked behind a pushed
 * screen): it acts as Up, i.e. Back. With the indicator on, the drawer handles the click itself.
 */
public final class DrawerNavigationCallback implements Drawer.OnDrawerNavigationListener {
    public final DrawerHeaderUpdater controller;

    public DrawerNavigationCallback(DrawerHeaderUpdater controller) {
        this.controller = controller;
    }

    @Override
    public boolean onNavigationClickListener(View clickedView) {
        controller.activity.onBackPressed();
        return true;
    }
}
