package transport;

/** Sends events to a destination. */
public interface Transport {
    void a(Event event);
}
