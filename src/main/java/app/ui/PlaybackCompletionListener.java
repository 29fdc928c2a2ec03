/*
 * Completion handler for a recording's MediaPlayer. It restores the play button to its idle style,
 * moves the seek bar and time label to the end position stored in the activity's playPosition, and
 * stops the playback ticker on the UI handler.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

import com.garletra.khb.IntentCustomersActivity;
import com.google.android.material.button.MaterialButton;

/**
 * 录音播放结束后重置按钮、进度和时间标签，并停止进度轮询。
 *
 * - 播放完成后把 seekBar 与时间显示置为结尾。
 * - 恢复播放按钮为停止状态（可播放态）。
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final IntentCustomersActivity activity;
    public final MediaPlayer player;
    public final MaterialButton playButton;
    public final SeekBar seekBar;

    public PlaybackCompletionListener(MediaPlayer player, SeekBar seekBar, IntentCustomersActivity activity, MaterialButton playButton) {
        this.activity = activity;
        this.player = player;
        this.playButton = playButton;
        this.seekBar = seekBar;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        IntentCustomersActivity intentCustomersActivity = activity;
        MediaPlayer current = intentCustomersActivity.mediaPlayer;
        Handler handler = intentCustomersActivity.uiHandler;
        // A player from an earlier recording can still complete. Comparing it with the activity's
        // current player stops it from resetting controls that now belong to another playback.
        if (current != this.player) {
            return;
        }
        IntentCustomersActivity.styleAudioButton(playButton, false, true);
        seekBar.setProgress(intentCustomersActivity.playPosition);
        intentCustomersActivity.updateTimeLabel(intentCustomersActivity.playPosition, intentCustomersActivity.playPosition);
        handler.removeCallbacks(intentCustomersActivity.playbackTicker);
    }
}
