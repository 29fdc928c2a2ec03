/*
 * Handles the prepared event, but only for the activity's current player. It stores the clip
 * duration in playPosition, sizes the seek bar and resets the time label, then styles the button
 * as playing. Finally it starts playback and restarts the ticker that is posted on the UI handler.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

import com.garletra.khb.IntentCustomersActivity;
import com.google.android.material.button.MaterialButton;

/**
 * 录音准备完成后读取时长、初始化进度条，更新播放按钮为播放中状态并开始播放。
 *
 * - 读取 MediaPlayer 时长并同步到进度条。
 * - 初始化时间标签并启动进度轮询。
 */
public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final IntentCustomersActivity activity;
    public final MediaPlayer player;
    public final SeekBar seekBar;
    public final MaterialButton playButton;

    public PlaybackPreparedListener(MediaPlayer player, SeekBar seekBar, IntentCustomersActivity activity, MaterialButton playButton) {
        this.activity = activity;
        this.player = player;
        this.seekBar = seekBar;
        this.playButton = playButton;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        IntentCustomersActivity intentCustomersActivity = activity;
        MediaPlayer player = intentCustomersActivity.mediaPlayer;
        IntentCustomersPoller intentCustomersPoller = intentCustomersActivity.playbackTicker;
        Handler handler = intentCustomersActivity.uiHandler;
        if (player != this.player) {
            return;
        }
        int duration = mediaPlayer.getDuration();
        // getDuration can report a negative value when the duration is unavailable, so it is
        // clamped to zero. A zero duration then leaves the seek bar disabled.
        if (duration < 0) {
            duration = 0;
        }
        intentCustomersActivity.playPosition = duration;
        seekBar.setEnabled(intentCustomersActivity.playPosition > 0);
        int max = intentCustomersActivity.playPosition;
        // setMax always gets at least 1, so a zero-length clip still has a valid range. For
        // example, a duration of 0 gives a max of 1 and a progress of 0.
        if (max < 1) {
            max = 1;
        }
        seekBar.setMax(max);
        seekBar.setProgress(0);
        intentCustomersActivity.updateTimeLabel(0, intentCustomersActivity.playPosition);
        IntentCustomersActivity.styleAudioButton(playButton, true, true);
        mediaPlayer.start();
        // Removing the ticker before posting it keeps a single ticker chain running, even if an
        // earlier post is still pending.
        handler.removeCallbacks(intentCustomersPoller);
        handler.post(intentCustomersPoller);
    }
}
