/*
 * Abstract contract to find a view by id and to report an attached state.
 */
package app.support;

import android.view.View;

public abstract class ViewLookup {
	public abstract View findViewById(int id);

	public abstract boolean isAttached();
}
