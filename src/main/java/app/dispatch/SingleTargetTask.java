package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import lifecycle.ProcessCounters;

import app.api.ApiClient;
import app.api.BonusSnapshot;
import app.api.CallTask;
import app.api.ReferralPage;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import drag.DragHelper;
import events.ViewEvent;
import events.ViewEventListener;
import provider.FontInfo;
import io.FileMapper;
import kotlin.Pair;
import app.result.Failure;
import app.result.ResultHelper;
import app.ui.AudioRoute;
import kotlin.Unit;
import provider.TypefaceLoader;
import provider.FontHelper;
import sheet.SettleTracker;
import app.support.ImageUtil;
import provider.LoadCallback;
import provider.MetadataReader;
import android.os.Trace;
import app.ui.AgentHeartbeat;
import app.ui.UiTaskRunnable;
import view.AnimationPanel;
import view.DropdownHolder;

import com.garletra.khb.BonusActivity;
import com.garletra.khb.ChangePasswordActivity;
import com.garletra.khb.IdentityActivity;
import com.garletra.khb.MainActivity;
import com.garletra.khb.NoticesActivity;
import com.garletra.khb.ReferralActivity;
import com.garletra.khb.ScriptDrillActivity;
import com.garletra.khb.SipClient;
import com.garletra.khb.StatisticsActivity;
import com.garletra.khb.TaskGrowthActivity;
import com.garletra.khb.TaskListActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.nio.MappedByteBuffer;
import java.util.List;

import org.json.JSONObject;
import common.ThreePartHolder;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import provider.EmojiFontData;
import provider.EmojiFontLoader;
import view.RefreshablePart;

/**
 * Runs one of several small jobs chosen by kind, all on the one target. Each branch casts it to
 * its own type, so a kind paired with the wrong target throws ClassCastException when run.
 */
public final class SingleTargetTask implements Runnable {
    public final int kind;
    public final Object target;

    public SingleTargetTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Declared outside the switch because case 20 uses it as its map loop counter; the other
        // branches never read it.
        int mapIndex = 0;
        switch (kind) {
            case 0:
                ((AppCompatActivity)target).invalidateOptionsMenu();
                break;
            case 1:
                {
                    PendingAction holder = (PendingAction)target;
                    Runnable pending = holder.action;
                    if(pending != null) { pending.run(); holder.action = null; }
                }
                break;
            case 2:
                DialogBase.runPending((DialogBase)target);
                break;
            case 3:
                {
                    EmojiFontLoader loader = (EmojiFontLoader)target;
                    Object lock;
                    lock = loader.lock;
                    // A null loader.callback means no callback is waiting any more, so the fetch is
                    // skipped. The check is made under loader.lock, the same lock used when the
                    // callback is later read.
                    synchronized(lock) { if(loader.callback == null){ return; } }
                    try {
                        FontInfo result = loader.fetchFont();
                        int resultCode = result.resultCode;
                        if(resultCode == 2) { Object lock2; lock2 = loader.lock; synchronized(lock2){} }
                        // Any nonzero code, including 2, ends here and is reported through
                        // onFailed below rather than thrown off this thread.
                        if(resultCode != 0) throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                        EmojiFontData metadata;
                        try {
                            // Trace sections nest: each of the two beginSection calls is matched
                            // by exactly one endSection on both the success and the exception
                            // path. If mmap or typeface creation fails, only the outer section has
                            // been opened, and only it is closed.
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            FontHelper fontHelper = loader.fontHelper;
                            Context context = loader.context;
                            fontHelper.getClass();
                            FontInfo[] resultArray = {result};
                            Typeface typeface = TypefaceLoader.impl.createFromFontInfo(context, resultArray, 0);
                            MappedByteBuffer buffer = FileMapper.mmap(loader.context, result.uri);
                            // Both the mapped file and the typeface are required; either one being
                            // null fails the whole load.
                            if(buffer == null || typeface == null) throw new RuntimeException("Unable to open file.");
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                metadata = new EmojiFontData(typeface, MetadataReader.read(buffer));
                            } catch (Throwable ex) {
                                Trace.endSection();
                                throw ex;
                            }
                            Trace.endSection();
                        } catch (Throwable ex) {
                            Trace.endSection();
                            throw ex;
                        }
                        Trace.endSection();
                        // The callback is read again under the lock, because it may have been
                        // cleared while fonts were fetched. loader.release() runs after both success and
                        // failure.
                        synchronized(loader.lock) { LoadCallback callback = loader.callback; if(callback != null) callback.onLoaded(metadata); }
                        loader.release();
                    } catch (Throwable ex) { synchronized(loader.lock) { LoadCallback callback = loader.callback; if(callback != null) callback.onFailed(ex); } loader.release(); return; }
                    return;
                }
            case 4:
                {
                    ProcessCounters state = (ProcessCounters)target;
                    LifecycleRegistry registry = state.registry;
                    // ON_PAUSE is sent only when state.resumedCount is 0, and ON_STOP only after a pause has
                    // been marked in state.pauseSent and state.startedCount is 0. Pause therefore always precedes
                    // stop.
                    if(state.resumedCount == 0) { state.pauseSent = true; registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE); }
                    if(state.startedCount == 0 && state.pauseSent) { registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP); state.stopSent = true; }
                }
                break;
            case 5:
                ((AnimationPanel)target).setActive(true);
                break;
            case 6:
                {
                    DropdownHolder holder = (DropdownHolder)target;
                    // Read once so the callback and the stored field see the same value.
                    boolean popupShowing = holder.autoCompleteView.isPopupShowing();
                    holder.onPopupStateChanged(popupShowing);
                    holder.popupShowing = popupShowing;
                }
                break;
            case 7:
                ((RefreshablePart)target).refresh();
                break;
            case 8:
                {
                    Activity activity = (BonusActivity)target;
                    Object result;
                    // Any exception from the call becomes a Failure. Only a non-Failure result is
                    // posted as success; the error post depends on exceptionOrNull.
                    try { result = ApiClient.instance.getBonus(); } catch (Throwable ex) { result = new Failure(ex); }
                    if(!(result instanceof Failure)) {
                        BonusSnapshot snapshot = (BonusSnapshot)result;
                        activity.runOnUiThread(new UiDispatchTask(activity, 1, snapshot));
                    }
                    Throwable ex = ResultHelper.exceptionOrNull(result);
                    if(ex != null) activity.runOnUiThread(new UiDispatchTask(activity, 2, ex));
                }
                break;
            case 9:
                {
                    Activity activity = (ChangePasswordActivity)target;
                    // The toast is not tied to the activity window, so it stays visible after finish().
                    Toast.makeText(activity, "密码已更新", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
                break;
            case 10:
                {
                    View imageView = (ImageView)target;
                    Object result;
                    try { result = ApiClient.instance.fetchAvatar(); } catch (Throwable ex) { result = new Failure(ex); }
                    // On a Failure, or when the bytes cannot be decoded into a bitmap, nothing is
                    // posted and the view keeps its current image. The transform runs on this
                    // thread; only the finished bitmap goes to the view's thread.
                    byte[] bytes = (byte[])(result instanceof Failure ? null : result);
                    if(bytes != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if(bitmap != null) {
                            Bitmap avatar = ImageUtil.transform(bitmap);
                            imageView.post(new UiDispatchTask(imageView, 3, avatar));
                        }
                    }
                }
                break;
            case 11:
                {
                    IdentityActivity activity = (IdentityActivity)target;
                    activity.showToast("已完成实名");
                    activity.finish();
                }
                break;
            case 12:
                {
                    Activity activity = (MainActivity)target;
                    Object result;
                    try {
                        JSONObject object = ApiClient.request(ApiClient.instance, "GET", "/api/login/captcha", null, 0, 48);
                        // getString throws if "id" or "image" is missing. That happens inside the
                        // try, so it reaches the UI as a Failure.
                        String id = object.getString("id");
                        String imageData = object.getString("image");
                        result = new Pair(id, imageData);
                    } catch (Throwable ex) { result = new Failure(ex); }
                    if(!(result instanceof Failure)) {
                        Pair entry = (Pair)result;
                        String id = (String)entry.getFirst();
                        byte[] decoded = Base64.decode(StringsKt.substringAfter((String)entry.getSecond(), ",", (String)entry.getSecond()), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                        activity.runOnUiThread(new ThreeArgTask(activity, id, bitmap, 7));
                    }
                    Throwable ex = ResultHelper.exceptionOrNull(result);
                    if(ex != null) activity.runOnUiThread(new UiDispatchTask(activity, 5, ex));
                }
                break;
            case 13:
                {
                    Activity activity = (NoticesActivity)target;
                    Object result;
                    try { result = ApiClient.instance.getNotifications(); } catch (Throwable ex) { result = new Failure(ex); }
                    if(!(result instanceof Failure)) {
                        List notices = (List)result;
                        activity.runOnUiThread(new UiDispatchTask(activity, 7, notices));
                    }
                    Throwable ex = ResultHelper.exceptionOrNull(result);
                    if(ex != null) activity.runOnUiThread(new UiDispatchTask(activity, 8, ex));
                }
                break;
            case 14:
                {
                    Activity activity = (ReferralActivity)target;
                    Object result;
                    try { result = ApiClient.instance.getReferral(); } catch (Throwable ex) { result = new Failure(ex); }
                    if(!(result instanceof Failure)) {
                        ReferralPage page = (ReferralPage)result;
                        activity.runOnUiThread(new UiDispatchTask(activity, 12, page));
                    }
                    Throwable ex = ResultHelper.exceptionOrNull(result);
                    if(ex != null) activity.runOnUiThread(new UiDispatchTask(activity, 13, ex));
                }
                break;
            case 15:
                {
                    ScriptDrillActivity activity = (ScriptDrillActivity)target;
                    // Guarded, so running this when nothing is recording does nothing.
                    if(activity.recording) activity.stopRecording();
                }
                break;
            case 16:
                SipClient.runRouteReopen((AudioRoute)target);
                break;
            case 17:
                {
                    RepeatingBeat task = (RepeatingBeat)target;
                    // Heartbeat errors are dropped so the loop keeps going. While the pending flag
                    // is set, the task reposts itself every 25000 ms (25 s); clearing the flag
                    // stops it after the current beat.
                    try { ApiClient.instance.sendHeartbeat(); } catch (Throwable ex) {}
                    if(AgentHeartbeat.running.get()) AgentHeartbeat.mainHandler.postDelayed(task, 25000L);
                }
                break;
            case 18:
                {
                    Activity activity = (StatisticsActivity)target;
                    Object result;
                    try { result = ApiClient.instance.getTaskRates(); } catch (Throwable ex) { result = new Failure(ex); }
                    // The raw result, success or Failure, is handed on unchanged, so UI task 18
                    // must handle both.
                    activity.runOnUiThread(new UiDispatchTask(activity, 18, result));
                }
                break;
            case 19:
                {
                    TaskGrowthActivity activity = (TaskGrowthActivity)target;
                    Object result;
                    try {
                        ApiClient api = ApiClient.instance;
                        String taskId = activity.taskId;
                        // A missing taskId throws inside the try, so it arrives on the UI thread
                        // as a Failure rather than crashing this thread.
                        if(taskId == null){ Intrinsics.throwUninitializedPropertyAccessException("taskId"); throw null; }
                        result = api.getTaskPerformance(taskId);
                    } catch (Throwable ex) { result = new Failure(ex); }
                    activity.runOnUiThread(new UiDispatchTask(activity, 19, result));
                }
                break;
            case 20:
                {
                    TaskListActivity activity = (TaskListActivity)target;
                    java.util.Comparator comparator = TaskListActivity.taskComparator;
                    // A refreshAgent failure is ignored. A refreshTasks failure is kept in
                    // refreshResult, but the later steps still run on whatever getTasks returns.
                    try { ApiClient.instance.refreshAgent(); } catch (Throwable ex) {}
                    Object refreshResult;
                    try { ApiClient.instance.refreshTasks(); refreshResult = Unit.INSTANCE; } catch (Throwable ex) { refreshResult = new Failure(ex); }
                    Object taskRates;
                    try { taskRates = ApiClient.instance.getTaskRates(); } catch (Throwable ex) { taskRates = new Failure(ex); }
                    Iterable sortedTasks = CollectionsKt.sortedWith(ApiClient.getTasks(), comparator);
                    java.util.ArrayList unfinishedTasks = new java.util.ArrayList();
                    for(Object o : sortedTasks) {
                        CallTask task = (CallTask)o;
                        int totalCount = task.totalCount;
                        // A task is finished only if its total is positive and completed >= total.
                        // Total 5 with 5 completed is dropped; total 0 with 3 completed is kept.
                        boolean finished = totalCount > 0 && task.completedCount >= totalCount;
                        if(!finished) unfinishedTasks.add(o);
                    }
                    java.util.ArrayList taskIds = new java.util.ArrayList(unfinishedTasks.size());
                    int size = unfinishedTasks.size();
                    int index = 0;
                    while(index < size) {
                        Object o = unfinishedTasks.get(index);
                        index++;
                        taskIds.add(((CallTask)o).id);
                    }
                    int capacity; 
                    // Capacity has a floor of 16. LinkedHashMap keeps the sorted task order. A
                    // duplicate id overwrites the earlier entry, so there is one entry per id.
                    java.util.LinkedHashMap performanceById = new java.util.LinkedHashMap((capacity = MapsKt.mapCapacity(taskIds.size())) < 16 ? 16 : capacity);
                    int idCount = taskIds.size();
                    while(mapIndex < idCount) {
                        Object o = taskIds.get(mapIndex);
                        mapIndex++;
                        String id = (String)o;
                        Object rate;
                        // One sequential call per unfinished task. A failure for one id is stored
                        // as that id's wrapped Failure and does not stop the others.
                        try { rate = ApiClient.instance.getTaskPerformance(id); } catch (Throwable ex) { rate = new Failure(ex); }
                        performanceById.put(o, rate);
                    }
                    // All three results reach the UI together in a single post.
                    activity.runOnUiThread(new UiTaskRunnable(activity, refreshResult, taskRates, performanceById, 3));
                }
                break;
            case 21:
                {
                    View view = (View)target;
                    InputMethodManager imm = ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case 22:
                {
                    ThreePartHolder holder = (ThreePartHolder)target;
                    ViewEventListener callback = (ViewEventListener)holder.second;
                    // The listener is optional; nothing happens when holder.second is null.
                    if(callback != null) callback.onEvent((ViewEvent)holder.third, (View)holder.first, true);
                }
                break;
            default:
                {
                    SettleTracker holder = (SettleTracker)target;
                    // Cleared first so that settle can schedule the next run. While the drag
                    // helper is still moving, settling repeats toward the same target; once it
                    // stops, the target is applied through setState only when the state is 2.
                    holder.scheduled = false;
                    SideSheetBehavior behavior = (SideSheetBehavior)holder.behavior;
                    DragHelper helper = holder.dragHelper;
                    if(helper != null && helper.continueSettling()) holder.settle(holder.targetState);
                    else if(behavior.getState() == 2) behavior.setState(holder.targetState);
                }
                break;
        }
    }
}
