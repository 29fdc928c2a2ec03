package menu;

/** A holder whose d is told to invalidate its menu. */
public class MenuHostHolder {
    public MenuHostHolder d;

    public void I() {
    }
}
