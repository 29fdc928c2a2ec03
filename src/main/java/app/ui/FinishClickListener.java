package app.ui;

import android.app.Activity;
import android.view.View;

/**
 * A click listener that closes the screen target. kind is kept but not read; 4 (BonusActivity's
 * toolbar navigation) is the only value passed.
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
