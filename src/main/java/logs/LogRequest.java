package logs;

/** A log request: b the event, c the snapshot builder of the task it is about. */
public class LogRequest {
    public Object b;
    public Object c;
}
