package tasks;

import android.os.Binder;

import completion.TaskSource;

/** The binder through which the task service reports back to source. */
public class TaskCallback extends Binder {
    public final TaskSource source;

    public TaskCallback(TaskSource source) {
        this.source = source;
    }
}
