package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.dispatch.UploadWorker;
import app.result.ResultHelper;
import app.result.Failure;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音上传队列：以 JSON 数组形式保存在 SharedPreferences 中，并负责启动上传工作线程。
 *
 * 1. 读取、保存整个队列。
 * 2. 按录音路径删除队列项或更新队列项的路径。
 */
public final class RecordingUploadQueue {
    /**
     * Instance methods lock on this singleton so that their load-modify-save steps do not
     * interleave.
     */
    public static final RecordingUploadQueue INSTANCE = new RecordingUploadQueue();
    public static final AtomicBoolean uploadRunning = new AtomicBoolean(false);

    /** 上传工作线程未在运行时启动它。 */
    public static void startUploadWorker(Context context) {
        // compareAndSet starts at most one worker thread until the flag is set back to false.
        if (!uploadRunning.compareAndSet(false, true)) {
            return;
        }
        // The application context keeps the thread from holding a reference to a short-lived
        // Activity.
        Context appContext = context.getApplicationContext();
        new Thread(new UploadWorker(appContext, 1)).start();
    }

    /**
     * Loads upload queue.
     *
     * @param context The context used to open the upload queue preferences.
     * @return The upload queue items, or an empty list when nothing valid is stored.
     */
    public static ArrayList loadQueue(Context context) throws JSONException {
        // A missing key reads as an empty array.
        String json = context.getSharedPreferences("recording_upload_queue", Context.MODE_PRIVATE).getString("items", "[]");
        JSONArray arr;
        if (json != null) {
            Object result;
            // Stored text that is not a JSON array yields an empty queue rather than an exception.
            try {
                result = new JSONArray(json);
            } catch (Throwable t) {
                result = new Failure(t);
            }
            Throwable e = ResultHelper.exceptionOrNull(result);
            arr = (JSONArray) (e != null ? new JSONArray() : result);
        } else {
            arr = new JSONArray();
        }
        int len = arr.length();
        ArrayList items = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            // An element that is not a JSON object makes getJSONObject throw JSONException, so the
            // whole load fails.
            JSONObject item = arr.getJSONObject(i);
            Intrinsics.checkNotNullExpressionValue(item, "getJSONObject(...)");
            items.add(item);
        }
        return items;
    }

    /**
     * Saves upload queue.
     *
     * @param context The context used to open the upload queue preferences.
     * @param items The upload queue entries to store.
     * @param commit Whether to commit synchronously; a failed commit throws.
     */
    public static void saveQueue(Context context, ArrayList items, boolean commit) {
        // Each save rewrites the entire queue as one string. An empty list is stored as [].
        JSONArray array = new JSONArray();
        int i = 0;
        int length = items.size();
        while (i < length) {
            Object o = items.get(i);
            i++;
            array.put(o);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("recording_upload_queue", Context.MODE_PRIVATE).edit()
                .putString("items", array.toString());
        // commit writes synchronously and reports failure. apply returns at once and reports
        // nothing.
        if (commit) {
            if (!editor.commit()) {
                throw new IllegalStateException("无法保存录音上传队列");
            }
        } else {
            editor.apply();
        }
    }

    /**
     * Removes the queue items with the given path.
     *
     * @param context The context used to open the upload queue preferences.
     * @param path The local recording path identifying the upload item.
     */
    public final void removeItem(Context context, String path) throws JSONException {
        synchronized (this) {
            ArrayList items = loadQueue(context);
            ArrayList next = new ArrayList();
            int i = 0;
            int length = items.size();
            while (i < length) {
                Object o = items.get(i);
                i++;
                // Every item with a matching path is removed. A missing path reads as an empty
                // string.
                if (!Intrinsics.areEqual(((JSONObject) o).optString("path"), path)) {
                    next.add(o);
                }
            }
            // Removal saves with apply, so write failures are not reported.
            saveQueue(context, next, false);
        }
    }

    /**
     * Replaces the path of the first queue item with the given path.
     *
     * @param context The context used to open the upload queue preferences.
     * @param path The current recording path in the queue.
     * @param newPath The replacement recording path.
     */
    public final void updateItemPath(Context context, String path, String newPath) throws JSONException {
        synchronized (this) {
            ArrayList items = loadQueue(context);
            JSONObject item = null;
            int i = 0;
            int length = items.size();
            while (i < length) {
                Object o = items.get(i);
                i++;
                // Only the first match changes. Later items with the same path keep the old path.
                if (Intrinsics.areEqual(((JSONObject) o).optString("path"), path)) {
                    item = (JSONObject) o;
                    break;
                }
            }
            if (item != null) {
                item.put("path", newPath);
            }
            // The queue is saved with commit even when nothing matched, so a failed write throws
            // IllegalStateException to the caller.
            saveQueue(context, items, true);
        }
    }
}
