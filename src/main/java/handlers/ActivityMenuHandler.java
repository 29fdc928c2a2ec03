package handlers;

import widget.ToolbarItemListener;

/** Hands toolbar items to the activity that shows them. */
public class ActivityMenuHandler implements ToolbarItemListener {
    public final Object activity;

    public ActivityMenuHandler(Object activity) {
        this.activity = activity;
    }
}
