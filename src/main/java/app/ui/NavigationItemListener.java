/*
 * Handles drawer menu picks for the task list and the workbench. The wallet, bonus, script-drill
 * and intent-customers items start their activity. Then a NavRefresh is posted to the navigation
 * view and the drawer closes. The two hosts differ only on the tasks item: the task list does
 * nothing, and the workbench finishes itself. Both branches return true for every item, including
 * unknown ones.
 */
package app.ui;

import android.content.Intent;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.garletra.khb.BonusActivity;
import com.garletra.khb.IntentCustomersActivity;
import com.garletra.khb.R;
import com.garletra.khb.ScriptDrillActivity;
import com.garletra.khb.TaskListActivity;
import com.garletra.khb.WalletActivity;
import com.garletra.khb.WorkbenchActivity;
import com.google.android.material.navigation.NavigationView;
import kotlin.jvm.internal.Intrinsics;

/**
 * A shared drawer-menu handler. mode 0 casts the host to TaskListActivity, and any other value
 * casts it to WorkbenchActivity. A host of the wrong type throws ClassCastException.
 */
public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final int mode;
    public final BaseActivity host;
    public final NavigationView navView;

    public NavigationItemListener(BaseActivity host, NavigationView navView, int mode) {
        this.mode = mode;
        this.host = host;
        this.navView = navView;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        int mode = this.mode;
        NavigationView navView = this.navView;
        BaseActivity host = this.host;
        switch (mode) {
            case 0:
                TaskListActivity taskListActivity = (TaskListActivity) host;
                Intrinsics.checkNotNullParameter(menuItem, "item");
                int itemId = menuItem.getItemId();
                if (itemId == R.id.nav_wallet) {
                    taskListActivity.startActivity(new Intent(taskListActivity, WalletActivity.class));
                } else if (itemId == R.id.nav_bonus) {
                    taskListActivity.startActivity(new Intent(taskListActivity, BonusActivity.class));
                } else if (itemId != R.id.nav_tasks) {
                    if (itemId == R.id.nav_script_drill) {
                        taskListActivity.startActivity(new Intent(taskListActivity, ScriptDrillActivity.class));
                    } else if (itemId == R.id.nav_intent_customers) {
                        taskListActivity.startActivity(new Intent(taskListActivity, IntentCustomersActivity.class));
                    }
                }
                // NavRefresh runs later from the view's message queue, after this listener has
                // returned. Its second argument is 0 here and 1 in the workbench branch.
                navView.post(new NavRefresh(navView, 0));
                DrawerLayout drawerLayout = taskListActivity.drawer;
                // A null drawer means the lateinit property was read before it was assigned. The
                // Kotlin helper throws UninitializedPropertyAccessException, so the throw null
                // after it is never reached.
                if (drawerLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawer");
                    throw null;
                }
                drawerLayout.close();
                return true;
            default:
                WorkbenchActivity workbenchActivity = (WorkbenchActivity) host;
                Intrinsics.checkNotNullParameter(menuItem, "item");
                int workbenchItemId = menuItem.getItemId();
                if (workbenchItemId == R.id.nav_wallet) {
                    workbenchActivity.startActivity(new Intent(workbenchActivity, WalletActivity.class));
                } else if (workbenchItemId == R.id.nav_bonus) {
                    workbenchActivity.startActivity(new Intent(workbenchActivity, BonusActivity.class));
                } else if (workbenchItemId == R.id.nav_tasks) {
                    // Finishes the workbench instead of starting a screen.
                    workbenchActivity.finish();
                } else if (workbenchItemId == R.id.nav_script_drill) {
                    workbenchActivity.startActivity(new Intent(workbenchActivity, ScriptDrillActivity.class));
                } else if (workbenchItemId == R.id.nav_intent_customers) {
                    workbenchActivity.startActivity(new Intent(workbenchActivity, IntentCustomersActivity.class));
                }
                navView.post(new NavRefresh(navView, 1));
                // Same lateinit guard as in the task-list branch, for the workbench's
                // drawerLayout.
                DrawerLayout workbenchDrawer = workbenchActivity.drawerLayout;
                if (workbenchDrawer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawerLayout");
                    throw null;
                }
                workbenchDrawer.close();
                return true;
        }
    }
}
