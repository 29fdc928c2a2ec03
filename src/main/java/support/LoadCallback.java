package support;

import androidx.emoji2.text.v_2;

/** Told when the emoji font has loaded or failed. */
public interface LoadCallback {
    void onLoaded(v_2 metadata);

    void onFailed(Throwable error);
}
