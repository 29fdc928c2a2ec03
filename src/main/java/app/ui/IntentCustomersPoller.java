/*
 * A Runnable that keeps itself going by reposting on activity.uiHandler. Mode 0 runs every 200 ms
 * while the activity holds a MediaPlayer: it syncs the seek bar's max and progress and the time
 * label with the player. Other modes run every 1000 ms: each run refreshes the urge buttons and
 * stops once every value in urgeUntilTimes is at or before SystemClock.elapsedRealtime. Posting
 * the first run is left to the activity.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.garletra.khb.IntentCustomersActivity;

import java.util.Collection;
import java.util.Iterator;

import kotlin.ranges.RangesKt;

public final class IntentCustomersPoller implements Runnable {
    public final IntentCustomersActivity activity;
    public final int mode;

    public IntentCustomersPoller(IntentCustomersActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int duration;
        int progress;
        int currentPosition;
        int mode = this.mode;
        IntentCustomersActivity activity = this.activity;
        switch (mode) {
            case 0:
                MediaPlayer mediaPlayer = activity.mediaPlayer;
                if (mediaPlayer != null) {
                    duration = mediaPlayer.getDuration();
                    Integer knownDuration = Integer.valueOf(duration);
                    // A duration of zero or less counts as unknown. The code then falls back to
                    // activity.playPosition, which this branch only ever sets to a positive
                    // duration.
                    if (duration <= 0) {
                        knownDuration = null;
                    }
                    duration = knownDuration != null ? knownDuration.intValue() : activity.playPosition;
                    // When both values are 0, the bar and the label are left alone, but polling
                    // still goes on below.
                    if (duration > 0) {
                        activity.playPosition = duration;
                        ProgressBar progressBar = activity.seekBar;
                        if (progressBar != null) {
                            progressBar.setMax(duration);
                        }
                        // When isPlaying is false, the bar follows the player, clamped into
                        // 0..duration: a position of 5200 with a duration of 5000 shows 5000. When
                        // isPlaying is true, the bar is not overwritten, and its own progress
                        // feeds the label.
                        if (!activity.isPlaying) {
                            ProgressBar bar = activity.seekBar;
                            if (bar != null) {
                                currentPosition = mediaPlayer.getCurrentPosition();
                                bar.setProgress(RangesKt.coerceIn(currentPosition, 0, duration));
                            }
                        }
                        if (activity.isPlaying) {
                            ProgressBar shownBar = activity.seekBar;
                            progress = shownBar != null ? shownBar.getProgress() : 0;
                        } else {
                            progress = mediaPlayer.getCurrentPosition();
                        }
                        activity.updateTimeLabel(progress, duration);
                    }
                    // The field is read again here, so the loop ends once the activity sets
                    // mediaPlayer to null.
                    if (activity.mediaPlayer != null) {
                        activity.uiHandler.postDelayed(this, 200L);
                        break;
                    }
                }
                break;
            default:
                activity.refreshUrgeButtons();
                // A null or empty map ends the loop with no repost. The deadlines must be on the
                // elapsedRealtime clock.
                Collection deadlines = activity.urgeUntilTimes.values();
                if (deadlines != null) {
                    if (deadlines.isEmpty()) {
                        break;
                    } else {
                        // keep ticking while any deadline is still in the future
                        Iterator it = deadlines.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (((Number) it.next()).longValue() > SystemClock.elapsedRealtime()) {
                                activity.uiHandler.postDelayed(this, 1000L);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
