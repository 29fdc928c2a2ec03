package androidx.activity.result;

/** Receives a launch's result. */
public interface c_2 {
    void a(Object result);
}
