package androidx.emoji2.text;

/** A log request: b the event, c the snapshot builder of the task it is about. */
public class r_2 {
    public Object b;
    public Object c;
}
