/*
 * Adds the insets to the stored base padding, not to the view's current padding, so each new
 * insets pass replaces the last one instead of stacking on it.
 */
package app.insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Pads all four sides of a view by the system bars and cutout, on top of the padding it had. */
public final class AllSidesInsetsListener implements OnApplyWindowInsetsListener {
    public final int start;
    public final int top;
    public final int end;
    public final int bottom;

    public AllSidesInsetsListener(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        // In right-to-left layouts start is the right edge, so start takes the right inset there;
        // with base start 16 and a left bar of 24, left-to-right start becomes 40.
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        view.setPaddingRelative(start + (rtl ? bars.right : bars.left), top + bars.top,
                end + (rtl ? bars.left : bars.right), bottom + bars.bottom);
        return insets;
    }
}
