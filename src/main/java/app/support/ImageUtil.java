package app.support;

import android.graphics.Bitmap;

/**
 * Avatar bitmaps: one rule under the names its callers use. A picture is shrunk so its long edge
 * is at most 512 px, keeping the aspect ratio; a smaller one is returned as it is.
 */
public final class ImageUtil {
    public static final int AVATAR_EDGE = 512;

    private ImageUtil() {
    }

    /** For showing a downloaded avatar (profile page). */
    public static Bitmap prepareAvatar(Bitmap bitmap) {
        int longEdge = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longEdge <= AVATAR_EDGE) {
            return bitmap;
        }
        float scale = (float) AVATAR_EDGE / longEdge;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** For the drawer header's avatar. */
    public static Bitmap transform(Bitmap bitmap) {
        return prepareAvatar(bitmap);
    }

    /** For a picked picture before it is compressed and uploaded as the avatar. */
    public static Bitmap normalize(Bitmap bitmap) {
        return prepareAvatar(bitmap);
    }
}
