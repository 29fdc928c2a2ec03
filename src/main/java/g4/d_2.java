package g4;

/** A component registrar, found by class name. */
public interface d_2 {
}
