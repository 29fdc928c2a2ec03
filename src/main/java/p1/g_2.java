package p1;

/** Sends events to a destination. */
public interface g_2 {
    void a(m1.a_2 event);
}
