package app.ui;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.garletra.khb.IntentCustomersActivity;

import java.util.Collection;
import java.util.Iterator;

import kotlin.ranges.RangesKt;

/**
 * A task that posts itself again on uiHandler. Mode 0 updates the seek bar every 200 ms while a
 * player exists. Any other mode refreshes the urge buttons once a second while any deadline lies
 * ahead.
 */
public final class IntentCustomersPoller implements Runnable {
    public final IntentCustomersActivity activity;
    public final int mode;

    public IntentCustomersPoller(IntentCustomersActivity intentCustomersActivity, int i10) {
        this.mode = i10;
        this.activity = intentCustomersActivity;
    }

    @Override
    public final void run() {
        int duration;
        int progress;
        int currentPosition;
        int i10 = this.mode;
        IntentCustomersActivity intentCustomersActivity = this.activity;
        switch (i10) {
            case 0:
                MediaPlayer mediaPlayer = intentCustomersActivity.mediaPlayer;
                if (mediaPlayer != null) {
                    duration = mediaPlayer.getDuration();
                    Integer numValueOf = Integer.valueOf(duration);
                    // A non-positive duration falls back to the last known playPosition, so the
                    // bar keeps its previous range.
                    if (duration <= 0) {
                        numValueOf = null;
                    }
                    duration = numValueOf != null ? numValueOf.intValue() : intentCustomersActivity.playPosition;
                    // If neither value is positive, the bar and label stay unchanged for this
                    // tick, but polling goes on.
                    if (duration > 0) {
                        intentCustomersActivity.playPosition = duration;
                        ProgressBar progressBar = intentCustomersActivity.seekBar;
                        if (progressBar != null) {
                            progressBar.setMax(duration);
                        }
                        // The player position is written to the bar only while isPlaying is false.
                        // While it is true, the bar's own progress is kept and shown.
                        if (!intentCustomersActivity.isPlaying) {
                            ProgressBar progressBar2 = intentCustomersActivity.seekBar;
                            if (progressBar2 != null) {
                                currentPosition = mediaPlayer.getCurrentPosition();
                                // Clamped to 0..duration. For example, position 5200 with duration
                                // 5000 shows 5000.
                                progressBar2.setProgress(RangesKt.coerceIn(currentPosition, 0, duration));
                            }
                        }
                        if (intentCustomersActivity.isPlaying) {
                            ProgressBar progressBar3 = intentCustomersActivity.seekBar;
                            progress = progressBar3 != null ? progressBar3.getProgress() : 0;
                        } else {
                            progress = mediaPlayer.getCurrentPosition();
                        }
                        intentCustomersActivity.updateTimeLabel(progress, duration);
                    }
                    // This reads the field, not the local, so setting mediaPlayer to null stops
                    // the polling.
                    if (intentCustomersActivity.mediaPlayer != null) {
                        intentCustomersActivity.uiHandler.postDelayed(this, 200L);
                        break;
                    }
                }
                break;
            default:
                intentCustomersActivity.refreshUrgeButtons();
                Collection collectionValues = intentCustomersActivity.urgeUntilTimes.values();
                if (collectionValues != null) {
                    // An empty map ends the ticking, and nothing here restarts it.
                    if (collectionValues.isEmpty()) {
                        break;
                    } else {
                        // keep ticking while any deadline is still in the future
                        Iterator it = collectionValues.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (((Number) it.next()).longValue() > SystemClock.elapsedRealtime()) {
                                // elapsedRealtime is monotonic, so changes to the wall clock do
                                // not move these deadlines.
                                intentCustomersActivity.uiHandler.postDelayed(this, 1000L);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
