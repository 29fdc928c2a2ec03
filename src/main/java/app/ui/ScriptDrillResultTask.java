/*
 * Main-thread handler for script drill results; the result is either a success value or a Failure.
 * Mode 0 handles a submit result: it re-enables submit and, on success, resets the recording and
 * starts the follow-up job. Any other mode binds a loaded script or shows the load error where the
 * script text would be. Nothing happens once the activity is finishing.
 */
package app.ui;

import android.widget.TextView;

import app.login.LoginSetupTask;
import androidx.appcompat.app.AlertDialog;

import com.garletra.khb.R;
import com.garletra.khb.ScriptDrillActivity;
import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import app.api.StateFailureException;
import app.result.ResultHelper;
import app.result.Failure;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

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
				if (!self.isFinishing()) {
					((MaterialButton) self.findViewById(R.id.submitButton)).setEnabled(true);
					// The submit button is re-enabled in every case; only a result that is not a
					// Failure resets the recording and queues the follow-up.
					if (!(result instanceof Failure)) {
						self.resetRecordState();
						// On success, the follow-up runs on a new non-daemon background thread.
						ThreadsKt.thread(true, false, null, null, -1, (Function0) new LoginSetupTask(self, 2));
					}
					// Errors of type StateFailureException are not shown. A null message falls
					// back to a generic text, and finishing is checked again before the dialog
					// opens.
					Throwable submitError = ResultHelper.exceptionOrNull(result);
					if (submitError != null && !(submitError instanceof StateFailureException) && !self.isFinishing()) {
						String message = submitError.getMessage();
						String text = message == null ? "请求失败" : message;
						AlertDialog.Builder builder = new AlertDialog.Builder(self);
						builder.setMessage(text);
						builder.setPositiveButton("知道了", null);
						builder.show();
					}
				}
				break;
			default:
				if (!self.isFinishing()) {
					// Only a non-Failure result is cast and bound as the script JSON.
					if (!(result instanceof Failure)) self.bindScript((JSONObject) result);
					Throwable loadError = ResultHelper.exceptionOrNull(result);
					// A load error replaces the script text itself, not a dialog;
					// StateFailureException errors leave it untouched.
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
