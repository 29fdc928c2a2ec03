package menu;

/** Opens a hovered entry's submenu once the hover delay has passed. */
public class OpenSubMenuTask implements Runnable {
    public final Object owner;
    public final ShownMenu next;
    public final MenuEntry entry;
    public final MenuModel menu;

    public OpenSubMenuTask(Object owner, ShownMenu next, MenuEntry entry, MenuModel menu) {
        this.owner = owner;
        this.next = next;
        this.entry = entry;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (this.next != null) {
            this.next.menu.close(false);
        }
    }
}
