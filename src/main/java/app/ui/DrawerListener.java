/*
 * Ties an OnBackPressedCallback's enabled state to the drawer. Opening the drawer enables the
 * callback and closing it disables it, so back presses reach that callback only while the drawer
 * is open.
 */
package app.ui;

import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * mode 0 casts host to an OnBackPressedCallback; any other value does nothing. A host of the wrong
 * type throws ClassCastException.
 */
public final class DrawerListener extends DrawerLayout.SimpleDrawerListener {
    public final int mode;
    public final Object host;

    public DrawerListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onDrawerClosed(View view) {
        switch (this.mode) {
            case 0:
                // Only mode 0 checks the view. The cast happens after the check, so a null view
                // fails before the host is touched.
                Intrinsics.checkNotNullParameter(view, "drawerView");
                ((OnBackPressedCallback) this.host).setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "drawerView");
                ((OnBackPressedCallback) this.host).setEnabled(true);
                break;
            default:
                break;
        }
    }
}
