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
import app.compare.ActivityCompanion;
import app.login.HashUtils;
import app.support.UploadHelper;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import app.result.ResultHelper;
import kotlin.Pair;
import kotlin.Unit;
import app.result.Failure;
import app.dispatch.SingleTargetTask;
import app.dispatch.ThreeArgTask;

/**
 * 按 mode 执行各页面的后台请求或界面回调：
 * 网络请求在工作线程完成，界面修改通过 {@code runOnUiThread} 交回主线程。
 */
public final class UiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); what owner, data, extra and value hold depends on this mode.
     */
    public final int mode;
    public final KeyEvent.Callback owner;
    public final Object data;
    public final Object extra;
    public final Object value;

    /**
     * Mode 8, handled by the default branch: after a download it dismisses the dialog and installs
     * apk unless canceled was set.
     */
    public UiTaskRunnable(Activity owner, AlertDialog dialog, AtomicBoolean canceled, File apk) {
        this.mode = 8;
        AtomicBoolean checkRunning = UpdateManager.checkRunning;
        this.owner = owner;
        this.data = dialog;
        this.extra = canceled;
        this.value = apk;
    }

    /**
     * Mode 1 restores the login form after a failed login; it touches views, so post it to the
     * main thread.
     */
    public UiTaskRunnable(Button button, EditText field, MainActivity activity, Throwable error) {
        this.mode = 1;
        this.value = button;
        this.owner = field;
        this.data = activity;
        this.extra = error;
    }

    /**
     * Mode 2 restores the register form after a failed registration; it touches views, so post it
     * to the main thread.
     */
    public UiTaskRunnable(RegisterActivity activity, Throwable error, Button button, EditText field) {
        this.mode = 2;
        this.owner = activity;
        this.data = error;
        this.value = button;
        this.extra = field;
    }

    /**
     * Used for modes 0 and 3 to 7. data, extra and value must have the types that branch casts to,
     * or run() throws ClassCastException.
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
        String fallback = "请求失败";
        String noValue = null;
        Throwable firstFailure = null;
        boolean noCustomer = false;
        Object value = this.value;
        Object extra = this.extra;
        Object data = this.data;
        KeyEvent.Callback owner = this.owner;

        switch (mode) {
            // Mode 0 runs on a worker thread because the PUT blocks; only the follow-up UI work is
            // posted back.
            case 0: {
                Activity host = (ChangePasswordActivity) owner;
                String current = (String) data;
                String next = (String) extra;
                Button save = (Button) value;
                int DEFAULT_FLAGS = ChangePasswordActivity.DEFAULT_FLAGS;

                Object failure;
                try {
                    ApiClient api = ApiClient.instance;
                    Intrinsics.checkNotNullParameter(current, "currentPassword");
                    Intrinsics.checkNotNullParameter(next, "newPassword");
                    JSONObject json = new JSONObject()
                            .put("currentPassword", current)
                            .put("password", next);
                    ApiClient.request(api, "PUT", "/api/profile", json, 0, 56);
                    failure = Unit.INSTANCE;
                } catch (Throwable th6) {
                    failure = new Failure(th6);
                }

                // One result value goes through both checks: the success post and the error post.
                if (!(failure instanceof Failure)) {
                    host.runOnUiThread(new SingleTargetTask(9, host));
                }

                Throwable error = ResultHelper.exceptionOrNull(failure);
                if (error != null) {
                    host.runOnUiThread(new ThreeArgTask(save, host, error, 1));
                }
                return;
            }
            case 1: {
                Button button = (Button) value;
                TextView field = (EditText) owner;
                MainActivity activity = (MainActivity) data;
                Throwable error = (Throwable) extra;
                int initialState = MainActivity.initialState;

                // Re-enable the button and clear the field so the user can retry. The 1 passed to
                // makeText is Toast.LENGTH_LONG.
                button.setEnabled(true);
                button.setText("登录");
                field.setText("");
                new Thread(new SingleTargetTask(12, activity)).start();
                Toast.makeText(activity, error.getMessage(), 1).show();
                return;
            }
            case 2: {
                RegisterActivity registerActivity = (RegisterActivity) owner;
                Throwable th = (Throwable) data;
                Button button2 = (Button) value;
                TextView textView = (TextView) extra;
                int DEFAULT_VALUE = RegisterActivity.DEFAULT_VALUE;

                // getMessage() may be null, so a fixed text is used instead.
                String string = th.getMessage();
                String str = string != null ? string : "注册失败";
                Toast.makeText(registerActivity, str, 1).show();
                button2.setEnabled(true);
                button2.setText("注册并登录");
                textView.setText("");
                new Thread(new RegisterBackgroundTask(registerActivity, 0)).start();
                return;
            }
            case 3: {
                TaskListActivity host3 = (TaskListActivity) owner;
                LinkedHashMap cached = (LinkedHashMap) value;

                ActivityCompanion comparator = TaskListActivity.taskComparator;
                // The results can arrive after the activity is destroyed; in that case nothing is
                // touched.
                if (!host3.isDestroyed()) {
                    // data, extra and each cached value are checked separately, so one failed
                    // request does not hide the others' results.
                    if (!(data instanceof Failure)) {
                        host3.bindDrawerHeader();
                    }
                    Throwable failureOrNull = ResultHelper.exceptionOrNull(data);
                    // A StateFailureException never produces a message, and nothing is shown while
                    // the activity is finishing.
                    if (failureOrNull != null
                            && !(failureOrNull instanceof StateFailureException)
                            && !host3.isFinishing()) {
                        String errMsg = failureOrNull.getMessage();
                        String shown = errMsg == null ? "请求失败" : errMsg;
                        ActivityCompanion comparator1 = TaskListActivity.taskComparator;
                        TaskListActivity.showMessage(host3, shown);
                    }
                    // Set whatever the outcome of the requests.
                    host3.showDayStats = true;
                    if (!(extra instanceof Failure)) {
                        TaskRateReport report = (TaskRateReport) extra;
                        host3.dailyRecords = report.items;
                        host3.monthIncome = report.monthIncomeCents;
                        host3.totalIncome = report.lifetimeIncomeCents;
                    }
                    Throwable reportFailure = ResultHelper.exceptionOrNull(extra);
                    if (reportFailure != null
                            && !(reportFailure instanceof StateFailureException)
                            && !host3.isFinishing()) {
                        String errMsg = reportFailure.getMessage();
                        String shown = errMsg == null ? "请求失败" : errMsg;
                        ActivityCompanion comparator2 = TaskListActivity.taskComparator;
                        TaskListActivity.showMessage(host3, shown);
                    }
                    // Only levels that loaded are kept, in the map's insertion order; failed or
                    // null entries are dropped.
                    ArrayList collection = new ArrayList<>();
                    Iterator iterator = ((Set<Map.Entry>) cached.entrySet()).iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mapEntry = (Map.Entry) iterator.next();
                        String key = (String) mapEntry.getKey();
                        Object level = mapEntry.getValue();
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
                            collection.add(pair);
                        }
                    }
                    host3.taskLevels = MapsKt.toMap(collection);
                    // Level failures produce at most one message, taken from the first failing
                    // entry in map order.
                    Iterator iterator2 = cached.values().iterator();
                    while (iterator2.hasNext()) {
                        Throwable entryFailure = ResultHelper.exceptionOrNull(iterator2.next());
                        if (entryFailure != null) {
                            firstFailure = entryFailure;
                            break;
                        }
                    }
                    if (firstFailure != null
                            && !(firstFailure instanceof StateFailureException)
                            && !host3.isFinishing()) {
                        String errMsg = firstFailure.getMessage();
                        String shown = errMsg != null ? errMsg : fallback;
                        ActivityCompanion comparator3 = TaskListActivity.taskComparator;
                        TaskListActivity.showMessage(host3, shown);
                    }
                    // Refresh last, after dailyRecords, the income fields and taskLevels are all
                    // set.
                    host3.refreshTaskList();
                }
                return;
            }
            case 4: {
                TaskListActivity host4 = (TaskListActivity) owner;
                View view4 = (View) data;
                Throwable throwable4 = (Throwable) extra;
                CallTask task = (CallTask) value;
                ActivityCompanion comparator = TaskListActivity.taskComparator;
                if (!host4.isDestroyed()) {
                    // Re-enable the tapped view on both outcomes so it can be used again.
                    view4.setEnabled(true);
                    // A null throwable means success; only then is the workbench opened for
                    // task.id.
                    if (throwable4 == null) {
                        Intent intent = new Intent(host4, WorkbenchActivity.class)
                                .putExtra("task_id", task.id);
                        host4.startActivity(intent);
                    } else if (!(throwable4 instanceof StateFailureException)
                            && !host4.isFinishing()) {
                        String msg = throwable4.getMessage();
                        String shown = msg != null ? msg : fallback;
                        ActivityCompanion comparator1 = TaskListActivity.taskComparator;
                        TaskListActivity.showMessage(host4, shown);
                    }
                }
                return;
            }
            case 5: {
                Activity host5 = (WalletActivity) owner;
                Integer withdrawAmount = (Integer) data;
                BottomSheetDialog sheet5 = (BottomSheetDialog) extra;
                MaterialButton button5 = (MaterialButton) value;
                int REQUEST_CODE_NONE = WalletActivity.REQUEST_CODE_NONE;

                Object result3;
                try {
                    // Blocking call, so this mode must run on a worker thread, as
                    // WithdrawClickListener2 starts it.
                    result3 = ApiClient.instance.withdraw(withdrawAmount);
                } catch (Throwable throwable8) {
                    result3 = new Failure(throwable8);
                }

                if (!(result3 instanceof Failure)) {
                    WalletSnapshot snapshot4 = (WalletSnapshot) result3;
                    host5.runOnUiThread(new ThreeArgTask(host5, snapshot4, sheet5, 14));
                }

                Throwable error5 = ResultHelper.exceptionOrNull(result3);
                if (error5 != null) {
                    host5.runOnUiThread(new ThreeArgTask(button5, host5, error5, 15));
                }
                return;
            }
            case 6: {
                WorkbenchActivity host6 = (WorkbenchActivity) owner;
                Customer callerNumber6 = (Customer) data;
                CallStatusOption terminalStatus6 = (CallStatusOption) extra;
                CallFailure hangupInfoNullable6 = (CallFailure) value;
                int defaultFlags6 = WorkbenchActivity.defaultFlags;

                try {
                    ApiClient api6 = ApiClient.instance;
                    String str6 = host6.taskId;
                    // A missing taskId ends in the catch below like any other error, so no
                    // progress is sent.
                    if (str6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("taskId");
                        throw null;
                    }
                    // The hangup fields are sent as null when no CallFailure was given.
                    api6.reportProgress(str6, callerNumber6.id, host6.callConnected,
                            host6.callDurationSeconds, terminalStatus6,
                            hangupInfoNullable6 != null ? hangupInfoNullable6.outcome : null,
                            hangupInfoNullable6 != null ? hangupInfoNullable6.sipReason : null,
                            hangupInfoNullable6 != null ? hangupInfoNullable6.sipCode : null,
                            hangupInfoNullable6 != null ? hangupInfoNullable6.sipPhrase : noValue);
                } catch (Throwable e) {
                    // 上报失败时忽略
                }
                return;
            }
            case 7: {
                WorkbenchActivity host7 = (WorkbenchActivity) owner;
                CustomerClaim pending7 = (CustomerClaim) data;
                File audioFile7 = (File) extra;
                CallStatusOption status7 = (CallStatusOption) value;
                int defaultFlags7 = WorkbenchActivity.defaultFlags;

                // True exactly when the claim carries a customer.
                boolean atQueueEnd = pending7.customer != null ? true : noCustomer;
                host7.queueEmptyReason = UploadHelper.buildEmptyReason(
                        pending7.pending, pending7.claimedByOthers, atQueueEnd);
                // The text depends on whether a recording is still uploading; status7 is read only
                // when audioFile7 is null.
                host7.showToast(audioFile7 != null
                        ? "结果已提交，录音正在上传"
                        : HashUtils.concat("结果已提交（", status7.label, "）"));
                host7.loadCustomerCard();
                return;
            }
            default: {
                Activity activity3 = (Activity) owner;
                AppCompatDialog dialog3 = (AlertDialog) data;
                AtomicBoolean canceledFlag3 = (AtomicBoolean) extra;
                AtomicBoolean checkRunning = UpdateManager.checkRunning;
                File downloadedPackage3 = (File) value;

                // Clear the flag first, even when the activity is finishing, so a later download
                // can start.
                UpdateManager.downloadRunning.set(false);
                // Dismissing and installing need a live activity, and a canceled download is never
                // installed.
                if (!activity3.isFinishing()) {
                    dialog3.dismiss();
                    if (!canceledFlag3.get()) {
                        UpdateManager.installApk(activity3, downloadedPackage3);
                    }
                }
                return;
            }
        }
    }
}
