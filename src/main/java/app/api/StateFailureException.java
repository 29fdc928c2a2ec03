/*
 * Unchecked IllegalStateException subclass that carries only a message.
 */
package app.api;

public final class StateFailureException extends IllegalStateException {
    public StateFailureException(final String message) {
        super(message);
    }
}
