package app.ui;

import android.content.SharedPreferences;

import app.login.SecureLoginHolder;
import app.dispatch.UiDispatchTask;
import com.garletra.khb.SipApplication;
import com.garletra.khb.SipClient;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * mode 0 stores or clears the saved work session. Any other value stops pending work and
 * unregisters the client, then posts the message to the UI.
 */
public final class SessionCallback implements Function1 {
    public final int mode;
    public final SipApplication app;

    public SessionCallback(SipApplication app, int mode) {
        this.mode = mode;
        this.app = app;
    }

    @Override
    public final Object invoke(Object arg) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        SipApplication app = this.app;
        switch (mode) {
            case 0:
                JSONObject session = (JSONObject) arg;
                // A null session removes the stored entry instead of saving an empty value.
                if (session == null) {
                    ((SharedPreferences) app.getLoginStore().value).edit().remove("work_session").commit();
                } else {
                    try {
                        SecureLoginHolder loginStore = app.getLoginStore();
                        String sessionText = session.toString();
                        Intrinsics.checkNotNullExpressionValue(sessionText, "toString(...)");
                        // The session is stored through SecureLoginHolder.encrypt. commit returns
                        // false when the write fails, and that raises the exception below.
                        if (!((SharedPreferences) loginStore.value).edit().putString("work_session", SecureLoginHolder.encrypt(sessionText)).commit()) {
                            throw new IllegalStateException("\u4fdd\u5b58\u767b\u5f55\u4f1a\u8bdd\u5931\u8d25");
                        }
                    } catch (Throwable error) {
                    }
                    // A session is held (login or register): the agent heartbeat runs until logout.
                    if (AgentHeartbeat.running.compareAndSet(false, true)) AgentHeartbeat.mainHandler.post(AgentHeartbeat.beat);
                }
                return unit;
            default:
                String message = (String) arg;
                Intrinsics.checkNotNullParameter(message, "message");
                // The running flag is cleared and queued heartbeats are removed before
                // unregister, so the handler does not run them afterwards.
                AgentHeartbeat.running.set(false);
                AgentHeartbeat.mainHandler.removeCallbacks(AgentHeartbeat.beat);
                SipClient.INSTANCE.unregister();
                app.mainHandler.post(new UiDispatchTask(app, 16, message));
                return unit;
        }
    }
}
