package androidx.fragment.app;

/** A launch contract; a is its kind (see androidx.activity.i_2). */
public final class c0_2 {
    public final int a;

    public c0_2(int kind) {
        this.a = kind;
    }
}
