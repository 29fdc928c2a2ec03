/*
 * Wraps the callback that LaunchRegistry and LaunchResultTask look up by key to deliver results.
 */
package app.result;

/** A registered launch's callback. */
public final class RegisteredLaunch {
    public final LaunchCallback callback;

    public RegisteredLaunch(LaunchCallback callback) {
        this.callback = callback;
    }
}
