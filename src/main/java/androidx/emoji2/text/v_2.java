package androidx.emoji2.text;

import android.graphics.Typeface;

/** The emoji font's typeface and its metadata. */
public class v_2 {
    public final Typeface typeface;
    public final Object metadata;

    public v_2(Typeface typeface, Object metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
