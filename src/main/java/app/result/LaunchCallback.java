package app.result;

/** Receives a launch's result. */
public interface LaunchCallback {
    void onResult(Object result);
}
