/*
 * Handles tab selection for IntentCustomersActivity; mode picks one of two tab rows. Mode 0
 * scrolls the content to the top, rebuilds the date tabs and renders customers. The other mode
 * stores the tab's date tag in selectedDate and then re-renders. Unselect only checks its
 * argument, and reselect does nothing.
 */
package app.ui;

import com.garletra.khb.IntentCustomersActivity;
import com.garletra.khb.R;
import com.google.android.material.tabs.TabLayout;
import kotlin.jvm.internal.Intrinsics;

public final class IntentCustomersTabListener implements TabLayout.OnTabSelectedListener {
    public final IntentCustomersActivity activity;
    public final int mode;

    public IntentCustomersTabListener(IntentCustomersActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabEvent) {
        switch (this.mode) {
            case 0:
                IntentCustomersActivity activity = this.activity;
                activity.findViewById(R.id.contentScroll).scrollTo(0, 0);
                activity.refreshDateTabs();
                activity.renderCustomers();
                return;
            default:
                IntentCustomersActivity host = this.activity;
                // While suppressTabCallback is set, date-tab selections are ignored, so the
                // activity can change the selected tab without a re-render.
                if (!host.suppressTabCallback) {
                    Object tag = tabEvent.getTag();
                    if (!(tag instanceof String)) {
                        tag = null;
                    }
                    String date = (String) tag;
                    // A missing tag, or one that is not a String, becomes the empty string, so
                    // selectedDate is never null.
                    if (date == null) {
                        date = "";
                    }
                    host.selectedDate = date;
                    host.findViewById(R.id.contentScroll).scrollTo(0, 0);
                    host.renderCustomers();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tabEvent) {
        switch (this.mode) {
            default:
                // Only the null check runs; no state changes.
                Intrinsics.checkNotNullParameter(tabEvent, "tab");
                return;
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tabEvent) {
    }
}
