/*
 * Carries the workbench screen's background calls and their UI follow-ups in one Runnable, with
 * action choosing the branch. Actions 1 to 5, 7, 8 and the default call ApiClient, wrap a thrown
 * Throwable as a Failure where the result matters, and post a follow-up with runOnUiThread. Action
 * 3 chains to 6, action 7 to 9, and actions 8 and the default to TaskResultTask with codes 0 and
 * 1. Actions 0, 6, 9, 10 and 11 send no ApiClient request and act on activity state directly.
 * Action 6 picks the first uncompleted customer of the current task, then fetches a new customer,
 * loads that customer's card, or restores its draft.
 */
package app.ui;

import android.util.Log;

import app.api.Agent;
import app.api.ApiClient;
import app.api.CallTask;
import app.api.Customer;
import app.api.CustomerClaim;
import app.result.ResultHelper;
import app.dispatch.UiDispatchTask;
import app.support.TextUtil;
import com.garletra.khb.SipClient;
import com.garletra.khb.WorkbenchActivity;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import app.result.Failure;

public final class WorkbenchTask implements Runnable
{
    public final int action;
    public final WorkbenchActivity activity;
    
    public WorkbenchTask(final WorkbenchActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        switch (this.action) {
            case 11: {
                final WorkbenchActivity workbenchActivity = this.activity;
                // This only acts while callActive is set. If SipClient still reports a live call,
                // the call UI is kept and the client snapshot is logged.
                if (workbenchActivity.callActive) {
                    final SipClient client = SipClient.INSTANCE;
                    if (client.hasLiveSipCall()) {
                        Log.w("CallUi", "keep UI in call, sip still live " + client.snapshot());
                    }
                    else {
                        // With no live SIP call, the call ends using a message built from an empty
                        // string and callError, and callError is passed along as well.
                        workbenchActivity.handleCallEnded(workbenchActivity.callEndMessage("", workbenchActivity.callError), workbenchActivity.callError);
                    }
                }
                return;
            }
            case 10: {
                final WorkbenchActivity workbenchActivity = this.activity;
                workbenchActivity.updateAudioRouteLabel();
                return;
            }
            case 9: {
                final WorkbenchActivity workbenchActivity = this.activity;
                workbenchActivity.refreshSipRegistration(true);
                return;
            }
            case 8: {
                final WorkbenchActivity workbenchActivity = this.activity;
                Object result;
                try {
                    // Sends GET /api/session with no body, with 0 and 56 passed as they stand, and
                    // hands the response to ApiClient.loadSession.
                    ApiClient.loadSession(ApiClient.request(ApiClient.instance, "GET", "/api/session", null, 0, 56));
                    result = Unit.INSTANCE;
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                // The result is posted whether it is a success or a Failure; TaskResultTask action
                // 0 separates the two.
                workbenchActivity.runOnUiThread(new TaskResultTask(workbenchActivity, result, 0));
                return;
            }
            case 7: {
                final WorkbenchActivity workbenchActivity = this.activity;
                // A line is claimed only when no SIP provider is set yet and the task lists at
                // least one provider id.
                if (workbenchActivity.currentSipProvider() == null && !workbenchActivity.taskProviderIds().isEmpty()) {
                    try {
                        final ApiClient instance = ApiClient.instance;
                        instance.claimSipLine(workbenchActivity.taskId);
                    }
                    catch (final Throwable t) {
                        // registration is refreshed below either way
                    }
                }
                // The action 9 registration refresh is posted even when the claim was skipped or
                // threw.
                workbenchActivity.runOnUiThread(new WorkbenchTask(workbenchActivity, 9));
                return;
            }
            case 6: {
                final WorkbenchActivity workbenchActivity = this.activity;
                // Any one of these flags stops the branch. For example, while a dialog is shown or
                // a call is active or was attempted, the customer on screen is left unchanged.
                if (workbenchActivity.isDestroyed() || workbenchActivity.isFinishing() || workbenchActivity.dialogShown || workbenchActivity.callActive || workbenchActivity.callAttempted) {
                    return;
                }
                final CallTask currentTask = workbenchActivity.currentTask();
                if (currentTask != null) {
                    // first customer of the task that is not completed yet
                    final ArrayList customers = currentTask.customers;
                    final int size = customers.size();
                    Customer currentCustomer = null;
                    for (int i = 0; i < size; i++) {
                        final Customer customer = (Customer)customers.get(i);
                        if (!customer.completed) {
                            currentCustomer = customer;
                            break;
                        }
                    }
                    // If every customer is completed but one is still shown, nothing changes. If
                    // every customer is completed and none is shown, a new one is fetched.
                    if (currentCustomer == null && workbenchActivity.currentCustomer != null) {
                        return;
                    }
                    if (currentCustomer == null) {
                        workbenchActivity.fetchNextCustomer();
                        return;
                    }
                    // Example: with customers [A completed, B open], showing A makes the ids
                    // differ and loads B's card, while showing B restores B's draft.
                    final String id = currentCustomer.id;
                    final Customer shownCustomer = workbenchActivity.currentCustomer;
                    String shownId = null;
                    if (shownCustomer != null) {
                        shownId = shownCustomer.id;
                    }
                    // When Intrinsics.areEqual does not hold for the two ids, a new card is loaded.
                    // Otherwise the draft of the shown customer is restored.
                    if (!Intrinsics.areEqual(id, shownId)) {
                        workbenchActivity.loadCustomerCard();
                        return;
                    }
                    workbenchActivity.restoreCallDraft(currentCustomer);
                    return;
                }
                else {
                    workbenchActivity.showDialog("当前任务已不可用，请返回任务列表");
                    return;
                }
            }
            case 3: {
                final WorkbenchActivity workbenchActivity = this.activity;
                Object result;
                try {
                    ApiClient.instance.refreshTasks();
                    result = Unit.INSTANCE;
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                // Success re-runs the customer choice of action 6, and a failure is posted to
                // WorkbenchErrorTask with code 0.
                if (!(result instanceof Failure)) {
                    workbenchActivity.runOnUiThread(new WorkbenchTask(workbenchActivity, 6));
                }
                final Throwable exception = ResultHelper.exceptionOrNull(result);
                if (exception != null) {
                    workbenchActivity.runOnUiThread(new WorkbenchErrorTask(workbenchActivity, exception, 0));
                }
                return;
            }
            case 5: {
                final WorkbenchActivity workbenchActivity = this.activity;
                Object result;
                try {
                    result = ApiClient.instance.refreshAgent();
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                // A failed refresh is dropped silently. Only a non-null Agent is posted, to
                // WorkbenchUpdateTask with code 0, while action 1 does the same with code 1.
                final Agent agent = (Agent)((result instanceof Failure) ? null : result);
                if (agent != null) {
                    workbenchActivity.runOnUiThread(new WorkbenchUpdateTask(workbenchActivity, agent, 0));
                }
                return;
            }
            case 4: {
                final WorkbenchActivity workbenchActivity = this.activity;
                Object result;
                try {
                    result = ApiClient.instance.claimCustomer(workbenchActivity.taskId);
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                if (!(result instanceof Failure)) {
                    // Success posts the CustomerClaim to UiDispatchTask with code 24, and a
                    // failure goes to WorkbenchErrorTask with code 1.
                    workbenchActivity.runOnUiThread(new UiDispatchTask(workbenchActivity, 24, (CustomerClaim)result));
                }
                final Throwable exception = ResultHelper.exceptionOrNull(result);
                if (exception != null) {
                    workbenchActivity.runOnUiThread(new WorkbenchErrorTask(workbenchActivity, exception, 1));
                }
                return;
            }
            case 2: {
                final WorkbenchActivity workbenchActivity = this.activity;
                Object value;
                try {
                    final ApiClient instance = ApiClient.instance;
                    instance.enterTask(workbenchActivity.taskId);
                    value = Unit.INSTANCE;
                }
                catch (final Throwable t) {
                    value = new Failure(t);
                }
                String message = null;
                final Throwable exception = ResultHelper.exceptionOrNull(value);
                if (exception != null) {
                    message = exception.getMessage();
                }
                // Only a failure with a non-empty message posts UiDispatchTask code 22. Success
                // and failures with a blank message post nothing.
                if (message != null && TextUtil.isNotEmpty(message)) {
                    workbenchActivity.runOnUiThread(new UiDispatchTask(workbenchActivity, 22, message));
                }
                return;
            }
            case 1: {
                final WorkbenchActivity workbenchActivity = this.activity;
                Object value;
                try {
                    value = ApiClient.instance.refreshAgent();
                }
                catch (final Throwable t) {
                    value = new Failure(t);
                }
                final Agent agent = (Agent)((value instanceof Failure) ? null : value);
                if (agent != null) {
                    workbenchActivity.runOnUiThread(new WorkbenchUpdateTask(workbenchActivity, agent, 1));
                }
                return;
            }
            case 0: {
                final WorkbenchActivity workbenchActivity = this.activity;
                if (workbenchActivity.isDestroyed()) {
                    return;
                }
                // Registration is refreshed with false only when an agent is loaded and the
                // activity still has a current task.
                if (ApiClient.agent != null && workbenchActivity.currentTask() != null) {
                    workbenchActivity.refreshSipRegistration(false);
                }
                return;
            }
            default: {
                final WorkbenchActivity workbenchActivity = this.activity;
                Object result;
                try {
                    final ApiClient instance = ApiClient.instance;
                    // Unlike action 7, this keeps claimSipLine's return value, because
                    // TaskResultTask decides from it what to show.
                    result = instance.claimSipLine(workbenchActivity.taskId);
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                // sipPreparing is cleared before the result is posted. TaskResultTask action 1
                // then treats a null result as no line available.
                workbenchActivity.sipPreparing = false;
                workbenchActivity.runOnUiThread(new TaskResultTask(workbenchActivity, result, 1));
                return;
            }
        }
    }
}
