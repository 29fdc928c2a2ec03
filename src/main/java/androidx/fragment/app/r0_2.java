package androidx.fragment.app;

/** A cancellable effect; a() cancels it. */
public class r0_2 {
    public void a() {
    }
}
