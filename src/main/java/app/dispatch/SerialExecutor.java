package app.dispatch;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * A serial executor over another one: tasks run one at a time in the order given; each is wrapped
 * in a UiDispatchTask of type 0, which calls scheduleNext when it ends.
 */
public class SerialExecutor implements Executor {
    public final Executor executor;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        this.tasks.add(new UiDispatchTask(this, 0, task));
        if (this.active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        this.active = this.tasks.poll();
        if (this.active != null) {
            this.executor.execute(this.active);
        }
    }
}
