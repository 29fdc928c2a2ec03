/*
 * Acts as both a chip-group listener and a one-argument callback. The chip listener always
 * refreshes the intention controls. In the callback, mode decides how the argument is treated: in
 * mode 0 it is a message shown in a dialog, and in any other mode a SipProvider result that queues
 * a WorkbenchTask on the UI thread.
 */
package app.ui;

import app.api.SipProvider;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.garletra.khb.WorkbenchActivity;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

/**
 * 工作台回调集合。
 *
 * 1. 意向标签选择变化时刷新意向相关控件。
 * 2. 模式 0：收到消息后在工作台未销毁时弹窗显示。
 * 3. 其它模式：收到结果后在界面线程执行工作台任务。
 */
public final class WorkbenchCallbacks implements ChipGroup.OnCheckedStateChangeListener, Function1<Object, Unit> {
    public final int mode;
    public final WorkbenchActivity activity;

    public WorkbenchCallbacks(WorkbenchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, List<Integer> selectedIds) {
        activity.updateIntentionControls();
    }

    @Override
    public Unit invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        WorkbenchActivity activity = this.activity;
        switch (mode) {
            case 0:
                String message = (String) arg;
                Intrinsics.checkNotNullParameter(message, "message");
                // The callback can arrive after the screen has closed, and a destroyed activity
                // gets no dialog.
                if (!activity.isDestroyed()) {
                    activity.showDialog(message);
                }
                return unit;
            default:
                SipProvider input = (SipProvider) arg;
                // runOnUiThread runs the task at once when already on the UI thread and queues it
                // otherwise.
                activity.runOnUiThread(new WorkbenchTask(activity, 0));
                return unit;
        }
    }
}
