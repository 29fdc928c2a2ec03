package provider;

import android.content.Context;

import provider.FontInfo;
import provider.FontHelper;
import support.LoadCallback;

/**
 * Loads the emoji font: a is the context, c the font helper, d the lock, h the callback still
 * waiting; c() fetches the font and b() releases what the load held.
 */
public class EmojiFontLoader {
    public final Context a;
    public final FontHelper c;
    public final Object d = new Object();
    public LoadCallback h;
    public FontInfo result;

    public EmojiFontLoader(Context context, FontHelper helper) {
        this.a = context;
        this.c = helper;
    }

    public FontInfo c() {
        return this.result;
    }

    public void b() {
        synchronized (this.d) {
            this.h = null;
        }
    }
}
