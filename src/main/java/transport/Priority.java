package transport;

/** How soon an event must be sent. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
