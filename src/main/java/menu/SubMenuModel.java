package menu;

/** A submenu: its parent menu and the entry that opens it. */
public class SubMenuModel extends MenuModel {
    public MenuModel parent;
    public MenuEntry entry;

    @Override
    public MenuModel getRoot() {
        return this.parent.getRoot();
    }
}
