package handlers;

import widget.ToolbarItemListener;

/** Hands toolbar items to the activity that shows them. */
public class ActivityMenuHandler implements ToolbarItemListener {
}
