package transport;

/** One event to send: its bytes and priority. */
public final class Event {
    public final byte[] payload;
    public final Priority priority;

    public Event(byte[] payload, Priority priority) {
        this.payload = payload;
        this.priority = priority;
    }
}
