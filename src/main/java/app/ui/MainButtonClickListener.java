package app.ui;

import android.content.Intent;
import android.view.View;

import com.garletra.khb.MainActivity;
import com.garletra.khb.RegisterActivity;
import app.dispatch.SingleTargetTask;

/**
 * kind 0 runs its work on a new background thread. Any other kind opens the registration screen.
 */
public final class MainButtonClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainButtonClickListener(MainActivity mainActivity, int i10) {
        this.kind = i10;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int i10 = this.kind;
        MainActivity mainActivity = this.activity;
        switch (i10) {
            case 0:
                new Thread(new SingleTargetTask(12, mainActivity)).start();
                break;
            default:
                // RegisterActivity opens on top, and MainActivity stays in the back stack.
                mainActivity.startActivity(new Intent(mainActivity, RegisterActivity.class));
                break;
        }
    }
}
