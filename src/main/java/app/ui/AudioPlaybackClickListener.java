/*
 * Toggles playback of one customer's call recording. If the activity's shared player already holds
 * this card's record, it pauses or resumes in place. Otherwise it releases the old player, points
 * the activity's playback controls at this card, and loads the recording on a background thread.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garletra.khb.IntentCustomersActivity;
import com.google.android.material.button.MaterialButton;

import java.io.File;

import app.api.IntentCustomer;
import kotlin.jvm.internal.Intrinsics;

// Play/pause listener for the call recording on a customer card.
public final class AudioPlaybackClickListener implements View.OnClickListener {
	public final IntentCustomersActivity activity;
	public final IntentCustomer customer;
	public final MaterialButton playButton;
	public final SeekBar seekBar;
	public final TextView timeText;

	public AudioPlaybackClickListener(IntentCustomersActivity activity, IntentCustomer customer, MaterialButton playButton, SeekBar seekBar, TextView timeText) {
		this.activity = activity;
		this.customer = customer;
		this.playButton = playButton;
		this.seekBar = seekBar;
		this.timeText = timeText;
	}

	@Override
	public final void onClick(View view) {
		IntentCustomersActivity self = activity;
		IntentCustomersPoller ticker = self.playbackTicker;
		Handler ui = self.uiHandler;
		IntentCustomer current = customer;
		MaterialButton button = playButton;
		MediaPlayer player = self.mediaPlayer;
		// The player is reused only when the activity's current audio key equals this card's call
		// record id and a player exists; a null player always leads to a fresh load.
		if (Intrinsics.areEqual(self.currentAudioUrl, current.callRecordId) && player != null) {
			if (player.isPlaying()) {
				player.pause();
				IntentCustomersActivity.styleAudioButton(button, false, true);
			} else {
				player.start();
				IntentCustomersActivity.styleAudioButton(button, true, true);
				// Removing any pending run of the ticker before posting it keeps a resume from
				// queuing it twice.
				ui.removeCallbacks(ticker);
				ui.post(ticker);
			}
		} else {
			// The old player is released first, and only then are the activity's shared controls
			// switched to this card's button, seek bar and time label.
			self.releasePlayer();
			self.playButton = button;
			self.seekBar = seekBar;
			self.timeLabel = timeText;
			// The controls stay disabled while the recording loads, and the content description
			// marks the loading state.
			button.setEnabled(false);
			button.setContentDescription("加载中");
			seekBar.setEnabled(false);
			// Each call record id has its own cache file in the app cache directory; id 42 gives
			// intent-42.wav.
			File file = new File(self.getCacheDir(), "intent-" + current.callRecordId + ".wav");
			new Thread(new AudioPlaybackTask(self, current, file, button, seekBar, timeText, 1)).start();
		}
	}
}
