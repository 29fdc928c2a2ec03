package androidx.fragment.app;

/** A holder whose d is told to invalidate its menu. */
public class u_2 {
    public u_2 d;

    public void I() {
    }
}
