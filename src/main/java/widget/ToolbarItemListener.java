package widget;

/** Handles a tapped toolbar item. */
public interface ToolbarItemListener {
}
