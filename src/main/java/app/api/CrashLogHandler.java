/*
 * Uncaught-exception handler that first reports the throwable through ClientErrorLog and then
 * hands it to the handler it wraps. This keeps the usual crash handling after logging.
 */
package app.api;

import android.content.Context;

import com.garletra.khb.business.ClientErrorLog;
import kotlin.jvm.internal.Intrinsics;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final Context context;

    public CrashLogHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Context context = this.context;
        ClientErrorLog clientErrorLog = ClientErrorLog.INSTANCE;
        // Anything thrown while reporting is swallowed, including the null checks failing, so the
        // wrapped handler is still reached.
        try {
            Intrinsics.checkNotNull(context);
            Intrinsics.checkNotNull(throwable);
            clientErrorLog.reportThrowable(context, throwable);
        } catch (Throwable ignored) {
        }
        // With no wrapped handler, the exception stops here once reporting has been attempted.
        Thread.UncaughtExceptionHandler defaultHandler = this.defaultHandler;
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
