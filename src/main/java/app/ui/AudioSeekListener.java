package app.ui;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import com.garletra.khb.IntentCustomersActivity;

/**
 * The seek bar of one card's recording. Dragging it moves the time label; letting go seeks the
 * player, when that card's recording is the one loaded. While the finger is down the activity's
 * isPlaying flag is set, so the playback ticker leaves the bar to the finger.
 */
public final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final IntentCustomersActivity activity;
    public final String recordId;

    public AudioSeekListener(IntentCustomersActivity activity, String recordId) {
        this.activity = activity;
        this.recordId = recordId;
    }

    private boolean isCurrent() {
        return recordId.equals(activity.currentAudioUrl) && activity.mediaPlayer != null;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && isCurrent()) {
            activity.updateTimeLabel(progress, activity.playPosition);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (isCurrent()) {
            activity.isPlaying = true;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.isPlaying = false;
        MediaPlayer player = activity.mediaPlayer;
        if (isCurrent()) {
            player.seekTo(seekBar.getProgress());
        }
    }
}
