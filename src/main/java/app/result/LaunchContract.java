package app.result;

/** A launch contract; a is its kind (see ActivityLaunchRegistry). */
public final class LaunchContract {
    public final int a;

    public LaunchContract(int kind) {
        this.a = kind;
    }
}
