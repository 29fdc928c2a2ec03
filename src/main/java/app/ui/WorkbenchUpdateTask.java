/*
 * Applies an agent state to the workbench while the activity is still alive. Mode 0 passes the
 * state to bindAgentInfo. Any other mode sets the visibility of the identity notice and of the
 * dial-pad button, and whether that button is enabled.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.api.Agent;

import com.garletra.khb.R;
import com.garletra.khb.WorkbenchActivity;

/**
 * 在工作台界面上应用坐席状态。
 *
 * 1. 模式 0：Activity 未销毁时交由 Activity 处理该坐席状态。
 * 2. 其它模式：更新实名提示的显示，以及拨号盘按钮的显示与可用状态。
 */
public final class WorkbenchUpdateTask implements Runnable {
    public final int mode;
    public final Agent state;
    public final WorkbenchActivity activity;

    public WorkbenchUpdateTask(WorkbenchActivity activity, Agent state, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (!activity.isDestroyed()) {
                    activity.bindAgentInfo(state);
                }
                break;
            default:
                boolean dialPadEnabled = state.dialPadEnabled;
                if (activity.isDestroyed()) {
                    break;
                }
                ((TextView) activity.findViewById(R.id.identityNotice)).setVisibility(activity.isIdentityNoticeRequired() ? View.VISIBLE : View.GONE);
                activity.keypadButton.setVisibility(dialPadEnabled ? View.VISIBLE : View.GONE);
                // The keypad is enabled only when the dial pad is on, start is enabled and end is
                // disabled. For example, with the dial pad on and both start and end enabled, the
                // button is visible but disabled.
                activity.keypadButton.setEnabled(dialPadEnabled && activity.startButton.isEnabled() && !activity.endButton.isEnabled());
                break;
        }
    }
}
