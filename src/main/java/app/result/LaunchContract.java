package app.result;

/** A launch contract of the given kind (see ActivityLaunchRegistry). */
public final class LaunchContract {
    public final int kind;

    public LaunchContract(int kind) {
        this.kind = kind;
    }
}
