/*
 * Makes a bottom-sheet dialog open fully expanded as soon as it is shown, when installed as the
 * dialog's show listener. With the collapsed state skipped, dragging the sheet down moves it from
 * expanded straight to hidden.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.garletra.khb.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** 底部弹窗显示时把面板展开。 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetDialog sheet;

    public BottomSheetShowListener(BottomSheetDialog sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The sheet's panel is found by the Material design_bottom_sheet id. If the lookup returns
        // null, the listener does nothing and the dialog keeps its default behaviour.
        View sheetView = this.sheet.findViewById(R.id.design_bottom_sheet);
        if (sheetView != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetView);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
