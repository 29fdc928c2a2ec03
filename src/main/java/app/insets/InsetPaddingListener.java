package app.insets;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Installed on a drawer: keeps the drawer header's content below the status bar by setting the
 * header's top padding to its original top plus the status bar height. The insets go on to the
 * drawer's children unchanged.
 */
public final class InsetPaddingListener implements OnApplyWindowInsetsListener {
    public final int top;
    public final View header;

    public InsetPaddingListener(int top, View header) {
        this.top = top;
        this.header = header;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        header.setPadding(header.getPaddingLeft(), top + statusBar, header.getPaddingRight(), header.getPaddingBottom());
        return insets;
    }
}
