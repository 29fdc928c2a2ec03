package provider;

import android.graphics.Typeface;

/** The emoji font's typeface and its metadata. */
public class EmojiFontData {
    public final Typeface typeface;
    public final Object metadata;

    public EmojiFontData(Typeface typeface, Object metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
