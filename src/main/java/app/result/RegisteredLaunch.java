package app.result;

/** A registered launch's callback. */
public final class RegisteredLaunch {
    public final LaunchCallback a;

    public RegisteredLaunch(LaunchCallback callback) {
        this.a = callback;
    }
}
