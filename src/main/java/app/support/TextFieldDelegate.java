/*
 * Abstract contract for a text field helper: adjust its input filters and set its editable and
 * focusable state.
 */
package app.support;

import android.text.InputFilter;

public abstract class TextFieldDelegate {
	public abstract InputFilter[] filterInputs(InputFilter[] inputFilters);

	public abstract void setEditableState(boolean editable);

	public abstract void setFocusableState(boolean focusable);
}
