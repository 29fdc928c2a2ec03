package androidx.activity.result;

/** A registered launch's callback. */
public final class f {
    public final c_2 a;

    public f(c_2 callback) {
        this.a = callback;
    }
}
