package d5;

/**
 * The list builder that c5.k_2.a finishes: g() checks it may still change, c marks it read-only,
 * b is its size and d the shared empty one.
 */
public final class c_2 {
    public static final c_2 d = new c_2();
    public boolean c;
    public int b;

    public final void g() {
        if (this.c) {
            throw new UnsupportedOperationException();
        }
    }
}
