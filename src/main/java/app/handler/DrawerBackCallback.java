package app.handler;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A back-press callback of the given kind and target. Kind 1 (the only one used) closes the
 * drawer target. It starts disabled: DrawerListener enables it while the drawer is open, so back
 * closes the drawer first and only then leaves the screen.
 */
public final class DrawerBackCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public DrawerBackCallback(int kind, Object target) {
        super(false);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handleOnBackPressed() {
        ((DrawerLayout) target).close();
    }
}
