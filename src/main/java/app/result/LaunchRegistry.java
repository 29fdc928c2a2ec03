package app.result;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's launch registry: keysByRequestCode maps request codes to keys, callbacksByKey keys to
 * callbacks, launchedKeys lists the keys launched and waiting, pendingResults and
 * parsedPendingResults keep results that came with no callback.
 */
public abstract class LaunchRegistry {
    public final Map keysByRequestCode = new HashMap();
    public final Map callbacksByKey = new HashMap();
    public final ArrayList launchedKeys = new ArrayList();
    public final Bundle pendingResults = new Bundle();
    public final Map parsedPendingResults = new HashMap();

    /** Delivers an activity result for a request code; false when the code is unknown. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = (String) this.keysByRequestCode.get(requestCode);
        if (key == null) {
            return false;
        }
        RegisteredLaunch info = (RegisteredLaunch) this.callbacksByKey.get(key);
        if (info != null && this.launchedKeys.remove(key)) {
            info.callback.onResult(data);
        } else {
            this.parsedPendingResults.put(key, data);
        }
        return true;
    }

    public abstract void onLaunch(int requestCode, LaunchContract contract, Object input);
}
