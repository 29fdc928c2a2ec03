package app.dispatch;

import app.ui.AppGlobals;
import app.ui.MainHandlers;

/**
 * A repeating beat of the given kind, posted on the main handler. Each run starts one request on a
 * worker thread, and that request posts this object again 25 s later while its loop is on.
 * Kind 5 (MainHandlers.workQueue) is the agent heartbeat, SingleTargetTask 17, while
 * MainHandlers.pending is set. Kind 6 (AppGlobals.sharedDispatcher) is the presence beat of the task in
 * AppGlobals.pendingText, UiDispatchTask 20, while AppGlobals.running is set.
 */
public final class RepeatingBeat implements Runnable {
    public final int kind;

    public RepeatingBeat(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                if (MainHandlers.pending.get()) new Thread(new SingleTargetTask(17, this)).start();
                break;
            default:
                {
                    String taskId = AppGlobals.pendingText;
                    if (AppGlobals.running.get() && taskId != null) new Thread(new UiDispatchTask(this, 20, taskId)).start();
                }
                break;
        }
    }
}
