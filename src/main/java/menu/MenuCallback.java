package menu;

import android.view.MenuItem;

/** Told when a menu changes or one of its items is picked. */
public interface MenuCallback {
    void notifyMenuChanged(MenuModel menu);

    boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem);
}
