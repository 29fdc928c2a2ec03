package g4;

/** A component registrar that cannot be used. */
public class m_2 extends RuntimeException {
    public m_2(String message) {
        super(message);
    }

    public m_2(String message, Throwable cause) {
        super(message, cause);
    }
}
