package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.dispatch.RepeatingBeat;

/**
 * The presence beat of the task open in the workbench: taskId is the leased task, and a warning
 * that ends the beat goes to warningListener.
 */
public abstract class TaskPresence {
    public static String taskId;
    public static Function1<String, Unit> warningListener;
    /**
     * Bound to the main looper, so any work posted here runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as false.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static final RepeatingBeat beat = new RepeatingBeat(6);
}
