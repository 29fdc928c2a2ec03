package encoding;

/** A value could not be encoded. */
public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
