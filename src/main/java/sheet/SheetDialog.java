package sheet;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** A dialog holding a bottom sheet, its behavior and its insets callback. */
public class SheetDialog extends Dialog {
    public SheetInsetsCallback insetsCallback;
    public View bottomSheet;
    public BottomSheetBehavior behavior;

    public SheetDialog(Context context) {
        super(context);
    }
}
