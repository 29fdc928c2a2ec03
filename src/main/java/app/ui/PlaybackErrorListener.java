/*
 * Error handler that releases the failing player and shows a failure toast, but only when that
 * player is still the activity's current one.
 */
package app.ui;

import android.media.MediaPlayer;

import com.garletra.khb.IntentCustomersActivity;

/**
 * 当前播放器出错时释放播放器并提示录音播放失败。
 */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final IntentCustomersActivity activity;
    public final MediaPlayer player;

    public PlaybackErrorListener(IntentCustomersActivity activity, MediaPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        IntentCustomersActivity intentCustomersActivity = activity;
        if (intentCustomersActivity.mediaPlayer == this.player) {
            intentCustomersActivity.releasePlayer();
            intentCustomersActivity.showToast("录音播放失败");
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // completion listener.
        return true;
    }
}
