/*
 * Sets the profile avatar ImageView on the UI thread, and the constructor chosen fixes the action.
 * The (Bitmap, ProfileActivity) order gives action 0, which sets the bitmap if it is non-null and
 * then shows a long toast. The (ProfileActivity, Bitmap) order gives action 1, which sets the
 * bitmap with no null check and no toast.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.garletra.khb.ProfileActivity;
import com.garletra.khb.R;

public final class AvatarTask implements Runnable
{
    public final int action;
    public final Bitmap bitmap;
    public final ProfileActivity activity;
    
    public AvatarTask(final Bitmap bitmap, final ProfileActivity activity) {
        this.action = 0;
        this.bitmap = bitmap;
        this.activity = activity;
    }
    
    public AvatarTask(final ProfileActivity activity, final Bitmap bitmap) {
        this.action = 1;
        this.activity = activity;
        this.bitmap = bitmap;
    }
    
    @Override
    public final void run() {
        final int action = this.action;
        final Bitmap bitmap = this.bitmap;
        final ProfileActivity activity = this.activity;
        switch (action) {
            default: {
                ((ImageView)activity.findViewById(R.id.avatarImage)).setImageBitmap(bitmap);
                return;
            }
            case 0: {
                // Action 0 accepts a null bitmap: the current image stays as it is, but the toast
                // is still shown.
                if (bitmap != null) {
                    ((ImageView)activity.findViewById(R.id.avatarImage)).setImageBitmap(bitmap);
                }
                Toast.makeText(activity, "\u5934\u50cf\u5df2\u66f4\u65b0", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
