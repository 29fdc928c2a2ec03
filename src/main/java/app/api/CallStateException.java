/*
 * IllegalStateException variant that carries a numeric code beside its message.
 */
package app.api;

public final class CallStateException extends IllegalStateException {
    public final int code;

    public CallStateException(int code, String message) {
        super(message);
        this.code = code;
    }
}
