package app.result;

/**
 * The failure box of a result value: a worker's call either returns its value or this box with
 * the error that ended it.
 */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
