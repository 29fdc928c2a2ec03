package menu;

/** One menu entry. */
public class MenuEntry {
    public int id;
}
