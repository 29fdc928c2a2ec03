package view;

import android.view.View;

/** View calls made through one place. */
public final class ViewCalls {
    private ViewCalls() {
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
