package app.ui;

import android.view.View;

import com.garletra.khb.SipClient;
import com.google.android.material.sidesheet.SideSheetBehavior;

public final class DispatchTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    /**
     * This constructor always sets kind 0 and routes value through SipClient.dispatch.
     */
    public DispatchTask(int value, b5.e route) {
        this.kind = 0;
        this.value = value;
        this.target = route;
    }

    public DispatchTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
        case 0:
            SipClient.dispatch(this.value, (b5.e)this.target);
            return;
        case 1:
            SideSheetBehavior sideSheetBehavior = (SideSheetBehavior)this.target;
            // If get() returns null, the call to y is skipped and nothing happens.
            View view = (View) sideSheetBehavior.p.get();
            if (view != null) {
                sideSheetBehavior.y(view, this.value, false);
            }
            return;
        default:
            ((z.b)this.target).g(this.value);
        }
    }
}
