package menu;

/** Told when a presenter's menu closes or opens a submenu. */
public interface PresenterCallback {
    void onMenuClosed(MenuModel menu, boolean allClosing);

    boolean onOpenSubMenu(MenuModel menu);
}
