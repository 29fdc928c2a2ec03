/*
 * Holds the bottom sheet view and the window insets given at construction. The window comes later
 * through setWindow and is null until then. Registered on a bottom sheet behavior, it receives the
 * sheet's state changes and slide offsets.
 */
package sheet;

import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.WindowInsetsCompat;

/** Follows a bottom sheet to keep its window's insets in step. */
public class SheetInsetsCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final View bottomSheet;
    public final WindowInsetsCompat insets;
    public Window window;

    public SheetInsetsCallback(View bottomSheet, WindowInsetsCompat insets) {
        this.bottomSheet = bottomSheet;
        this.insets = insets;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
