/*
 * Downloads a customer's call recording off the UI thread and then starts playing it on the UI
 * thread, with the action code choosing the step. Any action other than 0 treats the payload as
 * the target File and calls downloadRecording. On success it posts a new instance with action 0
 * whose payload is the download result; on failure it posts a ThreeArgTask carrying the button and
 * the exception. Action 0 casts the payload to a String path, stores a new MediaPlayer and the
 * row's views on the activity, wires the prepared, completion and error listeners, and prepares
 * the player asynchronously.
 */
package app.ui;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import app.api.IntentCustomer;
import app.api.ApiClient;
import app.result.ResultHelper;
import com.garletra.khb.IntentCustomersActivity;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import kotlin.Unit;
import app.result.Failure;
import app.dispatch.ThreeArgTask;

public final class AudioPlaybackTask implements Runnable
{
    /**
     * Selects the branch in run: 0 plays an already downloaded path, and every other value
     * downloads first.
     */
    public final int action;
    public final IntentCustomersActivity activity;
    public final IntentCustomer customer;
    /**
     * Typed as Object because its meaning depends on action: the download branch casts it to File,
     * and action 0 casts it to String.
     */
    public final Object payload;
    public final MaterialButton button;
    public final SeekBar seekBar;
    public final TextView timeLabel;
    
    public AudioPlaybackTask(final IntentCustomersActivity activity, final IntentCustomer customer, final Object payload, final MaterialButton button, final SeekBar seekBar, final TextView timeLabel, final int action) {
        this.action = action;
        this.activity = activity;
        this.customer = customer;
        this.payload = payload;
        this.button = button;
        this.seekBar = seekBar;
        this.timeLabel = timeLabel;
    }
    
    @Override
    public final void run() {
        final int action = this.action;
        final Object payload = this.payload;
        final MaterialButton button = this.button;
        final IntentCustomer customer = this.customer;
        final IntentCustomersActivity activity = this.activity;
        switch (action) {
            default: {
                final File file = (File)payload;
                Object result;
                try {
                    // The download runs on the calling thread, and its outcome reaches the UI only
                    // through runOnUiThread. A thrown Throwable is wrapped as a Failure rather
                    // than escaping run.
                    result = ApiClient.instance.downloadRecording(customer.callRecordId, file);
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                // Only a non-Failure result is posted for playback, as the payload of an action 0
                // task; a failure is reported below instead.
                if (!(result instanceof Failure)) {
                    // The same seek bar and time label are handed on, so the play step binds the
                    // views of the row that was tapped.
                    activity.runOnUiThread(new AudioPlaybackTask(activity, customer, result, button, this.seekBar, this.timeLabel, 0));
                }
                final Throwable exception = ResultHelper.exceptionOrNull(result);
                if (exception != null) {
                    activity.runOnUiThread(new ThreeArgTask(activity, button, exception, 4));
                }
                return;
            }
            // Reached on the UI thread through the runOnUiThread post from the download branch.
            case 0: {
                final String path = (String)payload;
                // Once the activity is destroyed, or another play tap has taken the player's
                // place, no player is created.
                if (activity.isDestroyed() || activity.playButton != button) {
                    return;
                }
                final String callRecordId = customer.callRecordId;
                final MediaPlayer mediaPlayer = new MediaPlayer();
                // The player and its views are stored on the activity before prepareAsync, so the
                // listeners and releasePlayer can see them. Playback restarts from position 0.
                activity.mediaPlayer = mediaPlayer;
                activity.currentAudioUrl = callRecordId;
                activity.playButton = button;
                activity.seekBar = this.seekBar;
                activity.timeLabel = this.timeLabel;
                activity.playPosition = 0;
                // The player is tagged as media usage with speech content before a data source is
                // set.
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(mediaPlayer, this.seekBar, activity, button));
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(mediaPlayer, this.seekBar, activity, button));
                mediaPlayer.setOnErrorListener(new PlaybackErrorListener(activity, mediaPlayer));
                Object prepared;
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepareAsync();
                    prepared = Unit.INSTANCE;
                }
                catch (final Throwable t) {
                    prepared = new Failure(t);
                }
                // Only a synchronous throw from setDataSource or prepareAsync is handled here. The
                // player already stored on the activity is released and a toast is shown; errors
                // during asynchronous preparation go to PlaybackErrorListener instead.
                if (ResultHelper.exceptionOrNull(prepared) != null) {
                    activity.releasePlayer();
                    activity.showToast("录音播放失败");
                }
                return;
            }
        }
    }
}
