package widget;

import menu.MenuModel;

/** Hears that a toolbar's menu changed. */
public interface ToolbarMenuCallback extends MenuItemClickListener {
    void notifyMenuChanged(MenuModel menu);
}
