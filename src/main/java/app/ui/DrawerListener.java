package app.ui;

import android.view.View;

import com.google.android.material.navigation.NavigationView;
import r0.b;

import java.util.Objects;

/**
 * _id 0 casts host to androidx.fragment.app.z_2, and any other value casts it to NavigationView. A
 * host of the wrong type throws ClassCastException.
 */
public final class DrawerListener implements b {
    public final int _id;
    public final Object host;

    public DrawerListener(int i10, Object obj) {
        this._id = i10;
        this.host = obj;
    }

    @Override
    public final void b(View view) {
        switch (this._id) {
            case 0:
                n5.f.e(view, "drawerView");
                ((androidx.fragment.app.z_2) this.host).a(false);
                break;
            default:
                NavigationView navigationView = (NavigationView) this.host;
                // Only events for this NavigationView itself are handled. Other drawer views are
                // ignored.
                if (view == navigationView) {
                    androidx.fragment.app.f fVar = navigationView.t;
                    q3.c_2 c_2VarC = (q3.c_2) fVar.c;
                    if (c_2VarC != null) {
                        c_2VarC.c((View) fVar.b);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public final void a(View view) {
        switch (this._id) {
            case 0:
                n5.f.e(view, "drawerView");
                ((androidx.fragment.app.z_2) this.host).a(true);
                break;
            default:
                NavigationView navigationView = (NavigationView) this.host;
                if (view == navigationView) {
                    androidx.fragment.app.f navigationBarMenuView = navigationView.t;
                    Objects.requireNonNull(navigationBarMenuView);
                    // Posted to the view, so this runs after the current drawer callback has
                    // returned.
                    view.post(new androidx.activity.d_2(22, navigationBarMenuView));
                    break;
                }
                break;
        }
    }
}
