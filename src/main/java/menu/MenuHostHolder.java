package menu;

/** A holder whose host is told to invalidate its menu. */
public class MenuHostHolder {
    public MenuHostHolder host;

    public void invalidateMenu() {
    }
}
