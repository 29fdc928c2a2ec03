package i4;

/** A value could not be encoded. */
public class b extends RuntimeException {
    public b(String message) {
        super(message);
    }
}
