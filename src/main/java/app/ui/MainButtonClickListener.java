package app.ui;

import android.content.Intent;
import android.view.View;

import com.garletra.khb.MainActivity;
import com.garletra.khb.RegisterActivity;
import app.dispatch.SingleTargetTask;

/**
 * kind 0 (the captcha image) loads a new captcha on a background thread. Any other kind opens the
 * registration screen.
 */
public final class MainButtonClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainButtonClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                new Thread(new SingleTargetTask(12, activity)).start();
                break;
            default:
                // RegisterActivity opens on top, and MainActivity stays in the back stack.
                activity.startActivity(new Intent(activity, RegisterActivity.class));
                break;
        }
    }
}
