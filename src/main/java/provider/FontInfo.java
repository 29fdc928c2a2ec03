package provider;

import android.net.Uri;

/** A fetched font file: its result code (0 = found) and its address. */
public class FontInfo {
    public int resultCode;
    public Uri uri;
}
