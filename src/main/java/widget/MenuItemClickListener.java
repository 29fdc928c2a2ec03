package widget;

/** Handles a tapped menu item. */
public interface MenuItemClickListener {
}
