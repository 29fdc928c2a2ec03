package app.insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view's start, end and bottom by the system bars (and cutout) on top of the padding it
 * had; the top padding is left alone. With ime set, an open keyboard also counts at the bottom,
 * so the content stays above it.
 */
public final class StartEndBottomInsetsListener implements OnApplyWindowInsetsListener {
    public final int start;
    public final int end;
    public final int bottom;
    public final boolean ime;

    public StartEndBottomInsetsListener(int start, int end, int bottom, boolean ime) {
        this.start = start;
        this.end = end;
        this.bottom = bottom;
        this.ime = ime;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int types = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                | (ime ? WindowInsetsCompat.Type.ime() : 0);
        Insets bars = insets.getInsets(types);
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        view.setPaddingRelative(start + (rtl ? bars.right : bars.left), view.getPaddingTop(),
                end + (rtl ? bars.left : bars.right), bottom + bars.bottom);
        return insets;
    }
}
