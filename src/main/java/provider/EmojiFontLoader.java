package provider;

import android.content.Context;

/**
 * Loads the emoji font: the context, the font helper, the lock and the callback still waiting;
 * fetchFont() fetches the font and release() releases what the load held.
 */
public class EmojiFontLoader {
    public final Context context;
    public final FontHelper fontHelper;
    public final Object lock = new Object();
    public LoadCallback callback;
    public FontInfo result;

    public EmojiFontLoader(Context context, FontHelper helper) {
        this.context = context;
        this.fontHelper = helper;
    }

    public FontInfo fetchFont() {
        return this.result;
    }

    public void release() {
        synchronized (this.lock) {
            this.callback = null;
        }
    }
}
