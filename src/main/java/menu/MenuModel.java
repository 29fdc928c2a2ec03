package menu;

/** A menu; submenus lead back to their root. */
public class MenuModel {
    public MenuModel getRoot() {
        return this;
    }

    public void close(boolean allMenus) {
    }
}
