package m4;

/** Provides a value when asked. */
public interface a_2 {
    Object get();
}
