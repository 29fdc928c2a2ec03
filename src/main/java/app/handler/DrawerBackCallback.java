package app.handler;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A back-press callback; a is its kind and b its target. Kind 1 (the only one used) closes the
 * drawer b. It starts disabled: DrawerListener enables it while the drawer is open, so back
 * closes the drawer first and only then leaves the screen.
 */
public final class DrawerBackCallback extends OnBackPressedCallback {
    public final int a;
    public final Object b;

    public DrawerBackCallback(int kind, Object target) {
        super(false);
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void handleOnBackPressed() {
        ((DrawerLayout) b).close();
    }
}
