package app.support;

import android.view.View;
import android.widget.ImageView;

import com.garletra.khb.R;

import app.api.Agent;
import app.dispatch.SingleTargetTask;

/** The agent's avatar in the drawer header, fetched in the background. */
public final class DrawerHeaderBinder {
    private DrawerHeaderBinder() {
    }

    public static void bind(View header, Agent agent) {
        ImageView avatar = header.findViewById(R.id.drawerAvatar);
        // Without an agent, or an agent with no avatar, the placeholder stays.
        if (avatar == null || agent == null || !agent.hasAvatar) {
            return;
        }
        new Thread(new SingleTargetTask(10, avatar)).start();
    }
}
