package provider;

/** Told when the emoji font has loaded or failed. */
public interface LoadCallback {
    void onLoaded(EmojiFontData metadata);

    void onFailed(Throwable error);
}
