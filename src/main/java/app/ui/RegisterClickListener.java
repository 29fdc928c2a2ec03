package app.ui;

import android.view.View;

import com.garletra.khb.RegisterActivity;

public final class RegisterClickListener implements View.OnClickListener {
    public final int role;
    public final RegisterActivity owner;

    public RegisterClickListener(RegisterActivity o, int r) {
        this.role = r;
        this.owner = o;
    }

    /**
     * Role 0 closes the screen. Any other role fetches a captcha on a new thread, off the main
     * thread.
     */
    public void onClick(View v) {
        switch (this.role) {
            case 0 -> this.owner.finish();
            default -> new Thread(new RegisterBackgroundTask(this.owner, 0)).start();
        }
    }
}
