/*
 * Applies the outcome of a workbench background call on the UI thread. Action 0 follows a session
 * reload. On success it binds the views if a current task still exists, or otherwise shows a
 * dialog; on failure it shows a load-failure dialog unless the error is a StateFailureException.
 * Any other action follows a SIP line claim. A non-empty error message is shown in a dialog, a
 * non-null result refreshes SIP registration, and anything else is reported as no line available.
 */
package app.ui;

import app.result.ResultHelper;
import app.api.StateFailureException;
import app.support.TextUtil;
import com.garletra.khb.WorkbenchActivity;
import app.result.Failure;

public final class TaskResultTask implements Runnable
{
    public final int action;
    public final WorkbenchActivity activity;
    public final Object result;
    
    public TaskResultTask(final WorkbenchActivity activity, final Object result, final int action) {
        this.action = action;
        this.activity = activity;
        this.result = result;
    }
    
    @Override
    public final void run() {
        final int action = this.action;
        final Object result = this.result;
        final WorkbenchActivity workbenchActivity = this.activity;
        switch (action) {
            default: {
                if (workbenchActivity.isDestroyed()) {
                    return;
                }
                final Throwable exception = ResultHelper.exceptionOrNull(result);
                String message;
                if (exception != null) {
                    message = exception.getMessage();
                }
                else {
                    message = null;
                }
                // The checks run in order. A failure whose message is null or empty falls through,
                // and because a Failure result counts as null in the next check, it reaches
                // onSipLineUnavailable.
                if (message != null && TextUtil.isNotEmpty(message)) {
                    workbenchActivity.showDialog(message);
                }
                else if ((result instanceof Failure ? null : result) != null) {
                    workbenchActivity.refreshSipRegistration(true);
                }
                else {
                    workbenchActivity.onSipLineUnavailable();
                }
                return;
            }
            case 0: {
                // Unlike the default branch, action 0 also stops when the activity is finishing.
                if (workbenchActivity.isDestroyed() || workbenchActivity.isFinishing()) {
                    return;
                }
                if (!(result instanceof Failure)) {
                    if (workbenchActivity.currentTask() != null) {
                        workbenchActivity.bindViews();
                    }
                    else {
                        workbenchActivity.showDialog("当前任务已不可用，请返回任务列表");
                    }
                }
                final Throwable exception = ResultHelper.exceptionOrNull(result);
                // StateFailureException errors get no dialog here. For the others, a null message
                // is replaced by a generic text, so the dialog always has some text after its
                // prefix.
                if (exception != null && !(exception instanceof StateFailureException) && !workbenchActivity.isFinishing()) {
                    String message;
                    if ((message = exception.getMessage()) == null) {
                        message = "请求失败";
                    }
                    final StringBuilder sb = new StringBuilder("加载任务失败：");
                    sb.append(message);
                    workbenchActivity.showDialog(sb.toString());
                }
                return;
            }
        }
    }
}
