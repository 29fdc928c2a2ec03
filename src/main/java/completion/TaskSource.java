package completion;

/** Completes a task with its result. */
public class TaskSource {
    public final TaskSource task = this;
    public Object result;

    public void setResult(Object result) {
        this.result = result;
    }
}
