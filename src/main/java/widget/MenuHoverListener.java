package widget;

import android.view.MenuItem;

import menu.MenuEntry;
import menu.MenuModel;

/** Told when the pointer enters or leaves a menu entry. */
public interface MenuHoverListener {
    void postMenuOpen(MenuModel menu, MenuEntry entry);

    void cancelPendingMenuItem(MenuModel menu, MenuItem menuItem);
}
