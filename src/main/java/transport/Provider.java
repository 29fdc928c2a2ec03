package transport;

/** Provides a value when asked. */
public interface Provider {
    Object get();
}
