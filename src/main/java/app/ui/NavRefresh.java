package app.ui;

import com.garletra.khb.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Posted after a drawer item is chosen: the drawer of the task list (mode 0) and of the workbench
 * (mode 1) both belong to "my tasks", so that item is checked again once the other screen opens.
 */
public final class NavRefresh implements Runnable {
    public final NavigationView navView;
    public final int mode;

    public NavRefresh(NavigationView navView, int mode) {
        this.navView = navView;
        this.mode = mode;
    }

    @Override
    public final void run() {
        navView.setCheckedItem(R.id.nav_tasks);
    }
}
