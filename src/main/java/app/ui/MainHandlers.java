package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import app.dispatch.RepeatingBeat;

public abstract class MainHandlers {
   /**
    * This handler is bound to the main looper, so work posted through it from any thread runs on
    * the UI thread.
    */
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   public static final AtomicBoolean pending = new AtomicBoolean(false);
   public static final RepeatingBeat workQueue = new RepeatingBeat(5);
}
