/*
 * Reports a failed workbench request on the main thread. Mode selects the message prefix and which
 * control is restored: sync, claim, submit, SMS, or skip for any other value. Each branch stays
 * silent for StateFailureException or while the activity is finishing, and a null message falls
 * back to a generic text.
 */
package app.ui;

import com.garletra.khb.R;
import com.garletra.khb.WorkbenchActivity;

import app.api.StateFailureException;
import app.support.TextUtil;

// Reports a failed workbench request; mode picks the message and the control to re-enable.
public final class WorkbenchErrorTask implements Runnable {
	public final WorkbenchActivity activity;
	public final Throwable error;
	public final int mode;

	public WorkbenchErrorTask(WorkbenchActivity activity, Throwable error, int mode) {
		this.activity = activity;
		this.error = error;
		this.mode = mode;
	}

	@Override
	public final void run() {
		WorkbenchActivity self = activity;
		switch (mode) {
			case 0:
				if (!(error instanceof StateFailureException) && !self.isFinishing()) {
					String m = error.getMessage();
					if (m == null) m = "请求失败";
					self.showToast("同步任务失败：" + m);
				}
				break;
			case 1:
				if (!(error instanceof StateFailureException) && !self.isFinishing()) {
					String m = error.getMessage();
					if (m == null) m = "请求失败";
					// Long rejection messages are shown in a dialog instead of a toast
					if (TextUtil.isLongMessage(m)) { self.showDialog(m); break; }
					self.showToast("领取客户失败：" + m);
					// After the toast, the customer card is loaded again.
					self.loadCustomerCard();
				}
				break;
			case 2:
				if (!(error instanceof StateFailureException) && !self.isFinishing()) {
					String m = error.getMessage();
					if (m == null) m = "请求失败";
					self.showToast("提交失败：" + m);
					// Save-next is re-enabled so the submit can be retried.
					self.saveNextButton.setEnabled(true);
				}
				break;
			case 3:
				if (!(error instanceof StateFailureException) && !self.isFinishing()) {
					String m = error.getMessage();
					if (m == null) m = "请求失败";
					self.showSmsStatus(R.color.danger, "发送失败：" + m);
					// The SMS error is shown in the status line in the danger colour, and send is
					// re-enabled.
					self.sendSmsButton.setEnabled(true);
				}
				break;
			default:
				if (!(error instanceof StateFailureException) && !self.isFinishing()) {
					String m = error.getMessage();
					if (m == null) m = "请求失败";
					self.showToast("跳过失败：" + m);
					// A failed skip re-enables the same save-next button that submit uses.
					self.saveNextButton.setEnabled(true);
				}
				break;
		}
	}
}
