/*
 * Setters for extras, flags and a link URI, plus build(), which returns a ContentInfoWrapper.
 */
package view;

import android.net.Uri;
import android.os.Bundle;

/** Builds received content. */
public interface ContentBuilder {
    ContentInfoWrapper build();

    void setExtras(Bundle bundle);

    void setFlags(int flags);

    void setLinkUri(Uri uri);
}
