package transport;

/** A component registrar, found by class name. */
public interface ComponentRegistrar {
}
