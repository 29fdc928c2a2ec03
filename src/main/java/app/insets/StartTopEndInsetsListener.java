package app.insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view (a toolbar) below the status bar and clear of the side bars and cutout, on top of
 * the start, top and end padding it had; the bottom padding is left alone.
 */
public final class StartTopEndInsetsListener implements OnApplyWindowInsetsListener {
    public final int start;
    public final int top;
    public final int end;

    public StartTopEndInsetsListener(int start, int top, int end) {
        this.start = start;
        this.top = top;
        this.end = end;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        view.setPaddingRelative(start + (rtl ? bars.right : bars.left), top + bars.top,
                end + (rtl ? bars.left : bars.right), view.getPaddingBottom());
        return insets;
    }
}
