package app.support;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import com.garletra.khb.R;

import app.login.SecureLoginHolder;

/**
 * Puts the notices and leaderboard actions on a screen's toolbar. Their items open the screens
 * through SecureLoginHolder's menu handler; the unread badge is drawn later, when the screen
 * resumes and the unread count is fetched (UiDispatchTask 6 → UiTask 3).
 */
public final class ToolbarSetup {
    private ToolbarSetup() {
    }

    public static void setup(Activity activity, Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_toolbar);
        SecureLoginHolder handler = new SecureLoginHolder(0, activity);
        toolbar.setOnMenuItemClickListener(item -> handler.onMenuItemSelected(null, item));
    }
}
