/*
 * Click handler that opens a screen from the given activity. Mode 0 starts NoticesActivity, and
 * any other mode starts LeaderboardActivity. The calling activity is not finished, so pressing
 * back returns to it. Both branches build an explicit Intent from the stored activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garletra.khb.LeaderboardActivity;
import com.garletra.khb.NoticesActivity;

/** 点击跳转到对应页面：mode 0=公告页，其他=排行榜。 */
public final class NavClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;

    public NavClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Activity activity = this.activity;
                activity.startActivity(new Intent(activity, NoticesActivity.class));
                break;
            default:
                Activity host = this.activity;
                host.startActivity(new Intent(host, LeaderboardActivity.class));
                break;
        }
    }
}
