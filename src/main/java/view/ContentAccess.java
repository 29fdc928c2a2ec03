package view;

import android.content.ClipData;
import android.view.ContentInfo;

/** Read access to received content. */
public interface ContentAccess {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo unwrap();
}
