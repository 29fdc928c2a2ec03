/*
 * Runs the profile screen's background loads and the UI steps that follow them, with action
 * choosing the branch. Action 0 fetches the avatar bytes, decodes and prepares them, and posts an
 * AvatarTask. Action 1 refreshes the agent and always posts action 2, whatever the refresh
 * outcome. Any other action, 2 included, re-renders the profile on the UI thread unless the
 * activity is finishing.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.api.ApiClient;
import app.support.ImageUtil;
import com.garletra.khb.ProfileActivity;
import app.result.Failure;

public final class ProfileLoadTask implements Runnable
{
    public final int action;
    public final ProfileActivity activity;
    
    public ProfileLoadTask(final ProfileActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        switch (this.action) {
            default: {
                final ProfileActivity profileActivity = this.activity;
                if (!profileActivity.isFinishing()) {
                    profileActivity.renderProfile();
                }
                return;
            }
            case 1: {
                final ProfileActivity profileActivity = this.activity;
                try {
                    ApiClient.instance.refreshAgent();
                }
                catch (final Throwable t) {
                    // the profile is shown again whether or not the refresh worked
                }
                // Action 2 has no case of its own and lands in the default branch, which renders
                // the profile.
                profileActivity.runOnUiThread(new ProfileLoadTask(profileActivity, 2));
                return;
            }
            case 0: {
                final ProfileActivity profileActivity = this.activity;
                Object result;
                try {
                    // A failed fetch, null bytes and bytes that cannot be decoded all end this
                    // branch with nothing posted, so the current avatar stays in place.
                    result = ApiClient.instance.fetchAvatar();
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                if (!(result instanceof Failure)) {
                    final byte[] bytes = (byte[])result;
                    if (bytes != null) {
                        // decodeByteArray returns null for data it cannot decode, which the check
                        // below catches.
                        final Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (decoded != null) {
                            final Bitmap avatar = ImageUtil.prepareAvatar(decoded);
                            // The (activity, bitmap) argument order gives AvatarTask action 1,
                            // which sets the image without showing a toast.
                            profileActivity.runOnUiThread(new AvatarTask(profileActivity, avatar));
                        }
                    }
                }
                return;
            }
        }
    }
}
