package view;

import android.widget.AutoCompleteTextView;

/** A dropdown field and whether its popup shows. */
public abstract class DropdownHolder {
    public AutoCompleteTextView autoCompleteView;
    public boolean popupShowing;

    public abstract void onPopupStateChanged(boolean showing);
}
