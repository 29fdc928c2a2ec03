package app.ui;

import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * _id 0 casts host to an OnBackPressedCallback; any other value does nothing. A host of the wrong
 * type throws ClassCastException.
 */
public final class DrawerListener extends DrawerLayout.SimpleDrawerListener {
    public final int _id;
    public final Object host;

    public DrawerListener(int i10, Object obj) {
        this._id = i10;
        this.host = obj;
    }

    @Override
    public final void onDrawerClosed(View view) {
        switch (this._id) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "drawerView");
                ((OnBackPressedCallback) this.host).setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        switch (this._id) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "drawerView");
                ((OnBackPressedCallback) this.host).setEnabled(true);
                break;
            default:
                break;
        }
    }
}
