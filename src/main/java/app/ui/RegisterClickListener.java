/*
 * Click handler for the register screen. Role 0 closes the screen. Any other role starts a new
 * thread that requests a fresh captcha, so the request does not run on the main thread.
 */
package app.ui;

import android.view.View;

import com.garletra.khb.RegisterActivity;

public final class RegisterClickListener implements View.OnClickListener {
    public final int role;
    public final RegisterActivity owner;

    public RegisterClickListener(RegisterActivity owner, int role) {
        this.role = role;
        this.owner = owner;
    }

    public void onClick(View view) {
        switch (this.role) {
            case 0 -> this.owner.finish();
            default -> new Thread(new RegisterBackgroundTask(this.owner, 0)).start();
        }
    }
}
