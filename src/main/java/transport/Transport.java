package transport;

/** Sends events to a destination. */
public interface Transport {
    void send(Event event);
}
