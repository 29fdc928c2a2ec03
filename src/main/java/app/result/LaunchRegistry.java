package app.result;

import android.content.Intent;
import android.os.Bundle;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's launch registry: a maps request codes to keys, e_2 keys to callbacks, d lists the
 * keys launched and waiting, g and f_2 keep results that came with no callback.
 */
public abstract class LaunchRegistry {
    public final Map a = new HashMap();
    public final Map e_2 = new HashMap();
    public final ArrayList d = new ArrayList();
    public final Bundle g = new Bundle();
    public final Map f_2 = new HashMap();

    /** Delivers an activity result for a request code; false when the code is unknown. */
    public final boolean a(int requestCode, int resultCode, Intent data) {
        String key = (String) this.a.get(requestCode);
        if (key == null) {
            return false;
        }
        RegisteredLaunch info = (RegisteredLaunch) this.e_2.get(key);
        if (info != null && this.d.remove(key)) {
            info.a.a(data);
        } else {
            this.f_2.put(key, data);
        }
        return true;
    }

    public abstract void b(int requestCode, LaunchContract contract, Object input);
}
