package androidx.fragment.app;

/** A holder of three parts, b, c and d; as a transport factory, s(encoding, transform) gives a transport. */
public class f {
    public Object b;
    public Object c;
    public Object d;

    public f() {
    }

    public f(int capacity) {
        this.b = new java.util.HashMap(capacity);
        this.c = new java.util.HashMap(capacity);
    }

    public Object s(Object encoding, Object transform) {
        return (p1.g_2) event -> {
        };
    }
}
