package app.ui;

import android.view.View;

import com.garletra.khb.R;
import com.garletra.khb.ScriptDrillActivity;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import app.support.DelayedRunner;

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
		// Mode 0 closes, 1 toggles recording, 2 resets, and any other value submits.
		switch (mode) {
			case 0:
				self.finish();
				break;
			case 1:
				JSONObject script = self.findSelectedScript();
				String text = script != null ? script.optString("text") : null;
				// An empty or missing script shows a notice instead of recording.
				if (text == null || u5.f.n(text)) {
					d.f builder = new d.f(self);
					((d.b) builder.b).f = "话术还没有配置";
					builder.c("知道了", null);
					builder.e();
				} else if (self.recording) {
					self.stopRecording();
				} else if (y.e.a(self, "android.permission.RECORD_AUDIO") != 0) {
					x.d_2.d(self, new String[]{"android.permission.RECORD_AUDIO"}, 41);
				} else {
					self.startRecording();
				}
				break;
			case 2:
				self.resetRecordState();
				break;
			default:
				byte[] wavData = self.wavData;
				if (wavData == null) break;
				JSONObject selected = self.findSelectedScript();
				String optId = selected != null ? selected.optString("id") : null;
				String scriptId = optId == null ? "" : optId;
				// Submitting needs audio and a non-empty script id; the button is disabled before
				// the send is queued so extra taps can't queue it again.
				if (u5.f.n(scriptId)) break;
				((MaterialButton) self.findViewById(R.id.submitButton)).setEnabled(false);
				DelayedRunner.runDelayed(new ScriptSendTask(self, scriptId, wavData), 31);
				break;
		}
	}
}
