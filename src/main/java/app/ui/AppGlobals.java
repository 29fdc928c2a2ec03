package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.dispatch.RepeatingBeat;

public abstract class AppGlobals {
    public static String pendingText;
    public static Function1<String, Unit> cachedHelper;
    /**
     * Bound to the main looper, so any work posted here runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts as false.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    public static final RepeatingBeat sharedDispatcher = new RepeatingBeat(6);
}
