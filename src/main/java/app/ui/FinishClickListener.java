package app.ui;

import android.app.Activity;
import android.view.View;

/**
 * A click listener; kind says what a tap does. Kind 4 (the only one used: BonusActivity's
 * toolbar navigation) closes the screen target.
 */
public final class FinishClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FinishClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((Activity) target).finish();
    }
}
