package logs;

/** A log request: the event, and the snapshot builder of the task it is about. */
public class LogRequest {
    public Object event;
    public Object snapshotBuilder;
}
