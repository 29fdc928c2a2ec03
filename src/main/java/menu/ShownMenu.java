package menu;

/** A menu level that is on screen. */
public class ShownMenu {
    public MenuModel menu;
}
