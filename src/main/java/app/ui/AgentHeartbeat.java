/*
 * Shared static heartbeat state: a Handler bound to the main looper, an AtomicBoolean that starts
 * false, and a RepeatingBeat built with 5; each is created once with the class.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import app.dispatch.RepeatingBeat;

/** The agent heartbeat, posted while running is set. */
public abstract class AgentHeartbeat {
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   public static final AtomicBoolean running = new AtomicBoolean(false);
   public static final RepeatingBeat beat = new RepeatingBeat(5);
}
