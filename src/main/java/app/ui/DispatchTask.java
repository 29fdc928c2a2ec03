/*
 * Runnable that carries one int and one target object, and picks its action by kind. Kind 0, set
 * by the two-argument constructor, passes value and the route to SipClient.dispatch. Kind 1 sets a
 * SideSheetBehavior to state value. Any other kind reports a font retrieval failure with value as
 * the reason.
 */
package app.ui;

import androidx.core.content.res.ResourcesCompat;

import com.garletra.khb.SipClient;
import com.google.android.material.sidesheet.SideSheetBehavior;

import kotlin.Function;

public final class DispatchTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public DispatchTask(int value, Function route) {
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
        // target is cast to the type that kind implies, so a kind that doesn't match target fails
        // with ClassCastException.
        switch (this.kind) {
        case 0:
            SipClient.dispatch(this.value, (Function)this.target);
            return;
        case 1:
            SideSheetBehavior sideSheetBehavior = (SideSheetBehavior)this.target;
            sideSheetBehavior.setState(this.value);
            return;
        default:
            ((ResourcesCompat.FontCallback)this.target).onFontRetrievalFailed(this.value);
        }
    }
}
