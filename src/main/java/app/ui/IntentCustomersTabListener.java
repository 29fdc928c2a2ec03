package app.ui;

import com.garletra.khb.IntentCustomersActivity;
import com.garletra.khb.R;
import com.google.android.material.tabs.TabLayout;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves two tab rows. Mode 0 rebuilds the date tabs before rendering. Any
 * other mode takes the tab tag as the selected date.
 */
public final class IntentCustomersTabListener implements TabLayout.OnTabSelectedListener {
    public final IntentCustomersActivity activity;
    public final int mode;

    public IntentCustomersTabListener(IntentCustomersActivity intentCustomersActivity, int i10) {
        this.mode = i10;
        this.activity = intentCustomersActivity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabEvent) {
        switch (this.mode) {
            case 0:
                IntentCustomersActivity intentCustomersActivity = this.activity;
                intentCustomersActivity.findViewById(R.id.contentScroll).scrollTo(0, 0);
                intentCustomersActivity.refreshDateTabs();
                intentCustomersActivity.renderCustomers();
                return;
            default:
                IntentCustomersActivity intentCustomersActivity2 = this.activity;
                // While suppressTabCallback is set, selection changes are ignored and selectedDate
                // keeps its value.
                if (!intentCustomersActivity2.suppressTabCallback) {
                    // A tag that is missing or is not a String becomes the empty string, so
                    // selectedDate is never null.
                    Object obj = tabEvent.getTag();
                    if (!(obj instanceof String)) {
                        obj = null;
                    }
                    String str = (String) obj;
                    if (str == null) {
                        str = "";
                    }
                    intentCustomersActivity2.selectedDate = str;
                    intentCustomersActivity2.findViewById(R.id.contentScroll).scrollTo(0, 0);
                    intentCustomersActivity2.renderCustomers();
                    return;
                }
                return;
        }
    }

    private final void onTabUnselectedNoOp(TabLayout.Tab tabEvent) {
    }

    private final void onTabReselectedNoOp(TabLayout.Tab tabEvent) {
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tabEvent) {
        switch (this.mode) {
            default:
                Intrinsics.checkNotNullParameter(tabEvent, "tab");
                return;
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tabEvent) {
    }
}
