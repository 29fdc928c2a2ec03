package view;

import android.view.View;

/** Applies window insets to a view and returns the insets left. */
public interface InsetsListener {
    WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets);
}
