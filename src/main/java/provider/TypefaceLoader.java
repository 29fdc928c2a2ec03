/*
 * Turns fetched font files into a typeface through the shared impl instance.
 */
package provider;

import android.content.Context;
import android.graphics.Typeface;

/** Makes a typeface from fetched font files. */
public class TypefaceLoader {
    public static final TypefaceLoader impl = new TypefaceLoader();

    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        // Returns null for an empty array or a first entry with no URI; otherwise returns the
        // default typeface in the given style.
        return fonts.length == 0 || fonts[0].uri == null ? null : Typeface.create(Typeface.DEFAULT, style);
    }
}
