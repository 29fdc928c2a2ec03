/*
 * A single Runnable type shared by many screens, with mode choosing the branch. Four untyped slots
 * (owner, data, extra, value) are cast by each branch to the types it expects. Modes 0, 5 and 6
 * make blocking ApiClient calls, so they belong on a worker thread; 0 and 5 then post their
 * follow-up work with runOnUiThread. Modes 1, 2, 4 and the default change views, show toasts or
 * dismiss a dialog, so they belong on the main thread. Results follow the Kotlin Result style: a
 * plain value on success or a Failure wrapping the Throwable. If a mode gets the wrong argument
 * types, the error only shows up as a ClassCastException inside run.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.garletra.khb.ChangePasswordActivity;
import com.garletra.khb.MainActivity;
import com.garletra.khb.RegisterActivity;
import com.garletra.khb.TaskListActivity;
import com.garletra.khb.WalletActivity;
import com.garletra.khb.WorkbenchActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.api.AgentPerformance;
import app.api.ApiClient;
import app.api.CallStatusOption;
import app.api.CallTask;
import app.api.Customer;
import app.api.CustomerClaim;
import app.api.StateFailureException;
import app.api.TaskRateReport;
import app.api.UpdateManager;
import app.api.WalletSnapshot;
import app.support.HashUtils;
import app.support.ClaimQueueText;
import kotlin.jvm.internal.Intrinsics;
import app.result.ResultHelper;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import app.result.Failure;
import app.dispatch.SingleTargetTask;
import app.dispatch.ThreeArgTask;

/**
 * 按 mode 执行各页面的后台请求或界面回调：
 * 网络请求在工作线程完成，界面修改通过 {@code runOnUiThread} 交回主线程。
 */
public final class UiTaskRunnable implements Runnable {
    /**
     * Three constructors fix mode themselves: 8 for installing a downloaded update, 1 for the
     * login retry and 2 for the register retry. The general constructor takes mode from the
     * caller. Mode 8 matches no case, so it runs the default branch.
     */
    public final int mode;
    /**
     * owner is typed as KeyEvent.Callback because both Activity and View implement that interface.
     * Mode 1 stores the captcha EditText here instead of an activity.
     */
    public final KeyEvent.Callback owner;
    public final Object data;
    public final Object extra;
    public final Object value;

    public UiTaskRunnable(Activity owner, AlertDialog dialog, AtomicBoolean canceled, File apk) {
        this.mode = 8;
        this.owner = owner;
        this.data = dialog;
        this.extra = canceled;
        this.value = apk;
    }

    /**
     * The argument order differs from the field layout: the button goes to value, the captcha
     * field to owner, the activity to data and the error to extra.
     */
    public UiTaskRunnable(Button button, EditText captchaInput, MainActivity activity, Throwable error) {
        this.mode = 1;
        this.value = button;
        this.owner = captchaInput;
        this.data = activity;
        this.extra = error;
    }

    public UiTaskRunnable(RegisterActivity activity, Throwable error, Button button, EditText captchaInput) {
        this.mode = 2;
        this.owner = activity;
        this.data = error;
        this.value = button;
        this.extra = captchaInput;
    }

    /**
     * Each mode expects specific types in the slots. For example, mode 5 takes an Integer amount,
     * a BottomSheetDialog and a MaterialButton, as WithdrawSubmitClickListener supplies them.
     */
    public UiTaskRunnable(BaseActivity owner, Object data, Object extra, Object value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.value = value;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        // Modes 3 and 4 use this text when an error has no message.
        String fallback = "请求失败";
        // Only mode 3 uses this, to hold the first failed entry of its cached map.
        Throwable firstFailure = null;
        Object value = this.value;
        Object extra = this.extra;
        Object data = this.data;
        KeyEvent.Callback owner = this.owner;

        switch (mode) {
            case 0: {
                Activity host = (ChangePasswordActivity) owner;
                String current = (String) data;
                String next = (String) extra;
                Button save = (Button) value;

                Object result;
                try {
                    ApiClient api = ApiClient.instance;
                    // A null password throws here, inside the try block. That error becomes a
                    // Failure and is reported the same way as a network error.
                    Intrinsics.checkNotNullParameter(current, "currentPassword");
                    Intrinsics.checkNotNullParameter(next, "newPassword");
                    JSONObject json = new JSONObject()
                            .put("currentPassword", current)
                            .put("password", next);
                    // The PUT to /api/profile sends the current and new password. Its response is
                    // discarded, so success simply means no exception was thrown.
                    ApiClient.request(api, "PUT", "/api/profile", json, 0, 56);
                    result = Unit.INSTANCE;
                } catch (Throwable thrown) {
                    result = new Failure(thrown);
                }

                // Exactly one follow-up is posted. Success posts SingleTargetTask 9 for the host.
                // Failure posts ThreeArgTask 1 with the save button, the host and the error.
                if (!(result instanceof Failure)) {
                    host.runOnUiThread(new SingleTargetTask(9, host));
                }

                Throwable error = ResultHelper.exceptionOrNull(result);
                if (error != null) {
                    host.runOnUiThread(new ThreeArgTask(save, host, error, 1));
                }
                return;
            }
            case 1: {
                Button button = (Button) value;
                TextView captchaInput = (EditText) owner;
                MainActivity activity = (MainActivity) data;
                Throwable error = (Throwable) extra;

                // Re-enable the button and clear the captcha so the user can retry.
                button.setEnabled(true);
                button.setText("登录");
                captchaInput.setText("");
                new Thread(new SingleTargetTask(12, activity)).start();
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            case 2: {
                RegisterActivity activity = (RegisterActivity) owner;
                Throwable error = (Throwable) data;
                Button button = (Button) value;
                TextView captchaInput = (TextView) extra;

                String message = error.getMessage();
                // If the error has no message, the toast falls back to 注册失败.
                String text = message != null ? message : "注册失败";
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                button.setEnabled(true);
                button.setText("注册并登录");
                captchaInput.setText("");
                // After the form is reset, RegisterBackgroundTask mode 0 is started on a new
                // thread.
                new Thread(new RegisterBackgroundTask(activity, 0)).start();
                return;
            }
            case 3: {
                // Mode 3 merges three results into the task list. data is a result whose success
                // triggers bindDrawerHeader. extra is a TaskRateReport or a Failure. value maps
                // keys to an AgentPerformance or a Failure.
                TaskListActivity host = (TaskListActivity) owner;
                LinkedHashMap cached = (LinkedHashMap) value;

                // If the screen has already been destroyed, the whole merge is skipped, so a late
                // callback changes nothing.
                if (!host.isDestroyed()) {
                    if (!(data instanceof Failure)) {
                        host.bindDrawerHeader();
                    }
                    Throwable failureOrNull = ResultHelper.exceptionOrNull(data);
                    // Failures of type StateFailureException are not shown, and nothing is shown
                    // once the host is finishing. Each of the three results can show its own
                    // message, so up to three can appear.
                    if (failureOrNull != null
                            && !(failureOrNull instanceof StateFailureException)
                            && !host.isFinishing()) {
                        String errMsg = failureOrNull.getMessage();
                        String shown = errMsg == null ? "请求失败" : errMsg;
                        TaskListActivity.showMessage(host, shown);
                    }
                    // showDayStats is set even if the report failed. In that case the previous
                    // dailyRecords and income values stay in place.
                    host.showDayStats = true;
                    if (!(extra instanceof Failure)) {
                        TaskRateReport report = (TaskRateReport) extra;
                        host.dailyRecords = report.items;
                        host.monthIncome = report.monthIncomeCents;
                        host.totalIncome = report.lifetimeIncomeCents;
                    }
                    Throwable reportFailure = ResultHelper.exceptionOrNull(extra);
                    if (reportFailure != null
                            && !(reportFailure instanceof StateFailureException)
                            && !host.isFinishing()) {
                        String errMsg = reportFailure.getMessage();
                        String shown = errMsg == null ? "请求失败" : errMsg;
                        TaskListActivity.showMessage(host, shown);
                    }
                    ArrayList levels = new ArrayList<>();
                    // Failed entries are dropped and insertion order is kept. For example, {"a":
                    // perfA, "b": Failure} becomes taskLevels {"a": perfA}. An empty map gives an
                    // empty taskLevels.
                    Iterator iterator = ((Set<Map.Entry>) cached.entrySet()).iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String key = (String) entry.getKey();
                        Object level = entry.getValue();
                        if (level instanceof Failure) {
                            level = null;
                        }
                        AgentPerformance taskLevel = (AgentPerformance) level;
                        Pair pair;
                        if (taskLevel != null) {
                            pair = new Pair(key, taskLevel);
                        } else {
                            pair = null;
                        }
                        if (pair != null) {
                            levels.add(pair);
                        }
                    }
                    host.taskLevels = MapsKt.toMap(levels);
                    // Only the first failure in iteration order is considered for a message; later
                    // ones are ignored.
                    Iterator failures = cached.values().iterator();
                    while (failures.hasNext()) {
                        Throwable entryFailure = ResultHelper.exceptionOrNull(failures.next());
                        if (entryFailure != null) {
                            firstFailure = entryFailure;
                            break;
                        }
                    }
                    if (firstFailure != null
                            && !(firstFailure instanceof StateFailureException)
                            && !host.isFinishing()) {
                        String errMsg = firstFailure.getMessage();
                        String shown = errMsg != null ? errMsg : fallback;
                        TaskListActivity.showMessage(host, shown);
                    }
                    // The list is refreshed last, after every field above has been updated.
                    host.refreshTaskList();
                }
                return;
            }
            case 4: {
                TaskListActivity host = (TaskListActivity) owner;
                View view = (View) data;
                Throwable error = (Throwable) extra;
                CallTask task = (CallTask) value;
                // A null error means the task was taken. In that case the task's id goes to
                // WorkbenchActivity as the task_id extra. task is only read on this success path,
                // and the view is re-enabled in both cases.
                if (!host.isDestroyed()) {
                    view.setEnabled(true);
                    if (error == null) {
                        Intent intent = new Intent(host, WorkbenchActivity.class)
                                .putExtra("task_id", task.id);
                        host.startActivity(intent);
                    } else if (!(error instanceof StateFailureException)
                            && !host.isFinishing()) {
                        String msg = error.getMessage();
                        String shown = msg != null ? msg : fallback;
                        TaskListActivity.showMessage(host, shown);
                    }
                }
                return;
            }
            case 5: {
                Activity host = (WalletActivity) owner;
                Integer withdrawAmount = (Integer) data;
                BottomSheetDialog sheet = (BottomSheetDialog) extra;
                MaterialButton button = (MaterialButton) value;

                Object result;
                try {
                    // Blocking call, so this mode must run on a worker thread, as
                    // WithdrawSubmitClickListener starts it.
                    result = ApiClient.instance.withdraw(withdrawAmount);
                } catch (Throwable thrown) {
                    result = new Failure(thrown);
                }

                // Success posts ThreeArgTask 14 with the host, the new WalletSnapshot and the
                // sheet. Failure posts ThreeArgTask 15 with the button, the host and the error.
                if (!(result instanceof Failure)) {
                    WalletSnapshot snapshot = (WalletSnapshot) result;
                    host.runOnUiThread(new ThreeArgTask(host, snapshot, sheet, 14));
                }

                Throwable error = ResultHelper.exceptionOrNull(result);
                if (error != null) {
                    host.runOnUiThread(new ThreeArgTask(button, host, error, 15));
                }
                return;
            }
            case 6: {
                // Mode 6 reports call progress without handling the result. The connected flag and
                // duration are read from the host at run time, on the worker thread.
                WorkbenchActivity host = (WorkbenchActivity) owner;
                Customer customer = (Customer) data;
                CallStatusOption status = (CallStatusOption) extra;
                CallFailure failure = (CallFailure) value;

                try {
                    ApiClient api = ApiClient.instance;
                    String taskId = host.taskId;
                    // A taskId that was never set throws UninitializedPropertyAccessException. The
                    // catch below swallows it like any other error, so no report is sent.
                    if (taskId == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("taskId");
                        throw null;
                    }
                    // The hangup fields are sent as null when no CallFailure was given.
                    api.reportProgress(taskId, customer.id, host.callConnected,
                            host.callDurationSeconds, status,
                            failure != null ? failure.outcome : null,
                            failure != null ? failure.sipReason : null,
                            failure != null ? failure.sipCode : null,
                            failure != null ? failure.sipPhrase : null);
                } catch (Throwable e) {
                    // 上报失败时忽略
                }
                return;
            }
            case 7: {
                WorkbenchActivity host = (WorkbenchActivity) owner;
                CustomerClaim claim = (CustomerClaim) data;
                File audioFile = (File) extra;
                CallStatusOption status = (CallStatusOption) value;

                boolean hasCustomer = claim.customer != null;
                // The empty-queue text is built from the pending count, the claimedByOthers count
                // and whether a customer was claimed. It is stored before the customer card
                // reloads.
                host.queueEmptyReason = ClaimQueueText.buildEmptyReason(
                        claim.pending, claim.claimedByOthers, hasCustomer);
                // The text depends on whether a recording is still uploading; status is read only
                // when audioFile is null.
                host.showToast(audioFile != null
                        ? "结果已提交，录音正在上传"
                        : HashUtils.concat("结果已提交（", status.label, "）"));
                host.loadCustomerCard();
                return;
            }
            default: {
                Activity activity = (Activity) owner;
                AppCompatDialog dialog = (AlertDialog) data;
                AtomicBoolean canceled = (AtomicBoolean) extra;
                File apk = (File) value;

                // The running flag is cleared before the finishing check, so it is reset even when
                // the activity is going away. If the user canceled, the dialog is dismissed but
                // the APK is not installed.
                UpdateManager.downloadRunning.set(false);
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                    if (!canceled.get()) {
                        UpdateManager.installApk(activity, apk);
                    }
                }
                return;
            }
        }
    }
}
