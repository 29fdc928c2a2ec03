package menu;

import android.os.Handler;

import java.util.ArrayList;

/** A popup of nested menus: the levels shown and the handler that opens submenus. */
public class CascadingPopup {
    public Handler handler;
    public final ArrayList shownMenus = new ArrayList();
}
