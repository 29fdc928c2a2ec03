package app.ui;

import android.widget.TextView;

import com.garletra.khb.R;
import com.garletra.khb.ScriptDrillActivity;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import app.api.StateFailureException;
import app.support.DelayedRunner;

// Main-thread handling of script drill results; mode 0 is a submit result, otherwise a loaded script.
public final class ScriptDrillResultTask implements Runnable {
	public final ScriptDrillActivity activity;
	public final Object result;
	public final int mode;

	public ScriptDrillResultTask(ScriptDrillActivity activity, Object result, int mode) {
		this.activity = activity;
		this.result = result;
		this.mode = mode;
	}

	@Override
	public final void run() {
		ScriptDrillActivity self = activity;
		switch (mode) {
			case 0:
				// Nothing is touched once the activity is finishing.
				if (!self.isFinishing()) {
					((MaterialButton) self.findViewById(R.id.submitButton)).setEnabled(true);
					// The submit button is re-enabled in every case; only a result that is not a
					// b5.b resets the recording and queues the follow-up.
					if (!(result instanceof b5.b)) {
						self.resetRecordState();
						DelayedRunner.runDelayed(new androidx.activity.e(self, 2), 31);
					}
					Throwable submitError = b5.c_2.a(result);
					// StateFailureException gets no dialog.
					if (submitError != null && !(submitError instanceof StateFailureException) && !self.isFinishing()) {
						String message = submitError.getMessage();
						String text = message == null ? "请求失败" : message;
						d.f builder = new d.f(self);
						((d.b) builder.b).f = text;
						builder.c("知道了", null);
						builder.e();
					}
				}
				break;
			default:
				if (!self.isFinishing()) {
					// A load error replaces the script text with its message instead of a dialog.
					if (!(result instanceof b5.b)) self.bindScript((JSONObject) result);
					Throwable loadError = b5.c_2.a(result);
					if (loadError != null && !(loadError instanceof StateFailureException) && !self.isFinishing()) {
						String message = loadError.getMessage();
						String text = message == null ? "请求失败" : message;
						((TextView) self.findViewById(R.id.scriptText)).setText(text);
					}
				}
				break;
		}
	}
}
