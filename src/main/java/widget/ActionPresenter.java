package widget;

import menu.MenuModel;
import menu.PresenterCallback;

/** Shows a menu's actions; callback hears about its submenus. */
public class ActionPresenter {
    public PresenterCallback callback;
    public MenuModel menu;
    public int openSubMenuId;
}
