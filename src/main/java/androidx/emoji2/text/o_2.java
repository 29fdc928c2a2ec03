package androidx.emoji2.text;

import app.dispatch.UiDispatchTask;
import app.ui.TaskPresence;
import app.ui.AgentHeartbeat;

/**
 * A repeating beat posted on the main handler; a is its kind. Each run starts one request on a
 * worker thread, and that request posts this object again 25 s later while its loop is on.
 * Kind 5 (AgentHeartbeat.beat) is the agent heartbeat, d_2 17, while AgentHeartbeat.running is
 * set. Kind 6 (TaskPresence.beat) is the presence beat of the task in
 * TaskPresence.taskId, UiDispatchTask 20, while TaskPresence.running is set.
 */
public final class o_2 implements Runnable {
    public final int a;

    public o_2(int kind) {
        this.a = kind;
    }

    @Override
    public final void run() {
        switch (a) {
            case 5:
                if (AgentHeartbeat.running.get()) new Thread(new androidx.activity.d_2(17, this)).start();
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
