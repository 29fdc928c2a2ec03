package app.dispatch;

import app.ui.TaskPresence;
import app.ui.AgentHeartbeat;

/**
 * A repeating beat of the given kind, posted on the main handler. Each run starts one request on a
 * worker thread, and that request posts this object again 25 s later while its loop is on.
 * Kind 5 (AgentHeartbeat.beat) is the agent heartbeat, SingleTargetTask 17, while
 * AgentHeartbeat.running is set. Kind 6 (TaskPresence.beat) is the presence beat of the task in
 * TaskPresence.taskId, UiDispatchTask 20, while TaskPresence.running is set.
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
                if (AgentHeartbeat.running.get()) new Thread(new SingleTargetTask(17, this)).start();
                break;
            default:
                {
                    String taskId = TaskPresence.taskId;
                    if (TaskPresence.running.get() && taskId != null) new Thread(new UiDispatchTask(this, 20, taskId)).start();
                }
                break;
        }
    }
}
