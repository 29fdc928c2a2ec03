/*
 * Runs one of four script drill actions, chosen by mode: closing the screen, toggling recording,
 * resetting the recording, or submitting the recorded audio for the selected script. Recording and
 * submit both look up the selected script and do nothing useful without it.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garletra.khb.R;
import com.garletra.khb.ScriptDrillActivity;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import kotlin.concurrent.ThreadsKt;
import kotlin.text.StringsKt;

// Click actions on the script drill screen; mode picks which one.
public final class ScriptDrillClickListener implements View.OnClickListener {
	public final ScriptDrillActivity activity;
	public final int mode;

	public ScriptDrillClickListener(ScriptDrillActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final void onClick(View v) {
		ScriptDrillActivity self = activity;
		switch (mode) {
			case 0:
				self.finish();
				break;
			case 1:
				JSONObject script = self.findSelectedScript();
				String text = script != null ? script.optString("text") : null;
				// A missing or blank script text blocks recording with a dialog, even when a
				// recording is already running.
				if (text == null || StringsKt.isBlank(text)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(self);
					builder.setMessage("话术还没有配置");
					builder.setPositiveButton("知道了", null);
					builder.show();
				} else if (self.recording) {
					self.stopRecording();
				} else if (ContextCompat.checkSelfPermission(self, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
					// Request code 41 identifies this permission request in the result callback.
					ActivityCompat.requestPermissions(self, new String[]{"android.permission.RECORD_AUDIO"}, 41);
				} else {
					self.startRecording();
				}
				break;
			case 2:
				self.resetRecordState();
				break;
			default:
				byte[] wavData = self.wavData;
				// Submit needs recorded audio and a non-blank script id; if either is missing, the
				// tap does nothing.
				if (wavData == null) break;
				JSONObject selected = self.findSelectedScript();
				String optId = selected != null ? selected.optString("id") : null;
				String scriptId = optId == null ? "" : optId;
				if (StringsKt.isBlank(scriptId)) break;
				((MaterialButton) self.findViewById(R.id.submitButton)).setEnabled(false);
				ThreadsKt.thread(true, false, null, null, -1, new ScriptSendTask(self, scriptId, wavData));
				break;
		}
	}
}
