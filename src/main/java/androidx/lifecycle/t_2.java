package androidx.lifecycle;

/** The process lifecycle registry; d(event) hands an event on to it. */
public class t_2 {
    public LifecycleRegistry registry;

    public void d(l_2 event) {
        this.registry.handleLifecycleEvent(event == l_2.ON_PAUSE ? Lifecycle.Event.ON_PAUSE : Lifecycle.Event.ON_STOP);
    }
}
