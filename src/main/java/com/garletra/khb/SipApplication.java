/*
 * Sets up process-wide services and handles forced logout. onCreate starts the error log, activity
 * tracker, login store and SipClient. It then decrypts any stored "work_session" and tries to
 * restore it into ApiClient, starting the heartbeat on success and deleting the entry on failure.
 * forceLogout acts only once per process: it stops the heartbeat, unregisters SipClient, turns off
 * auto login, removes the saved session and restarts the app at MainActivity in a fresh task.
 */
package com.garletra.khb;

import app.login.SecureLoginHolder;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garletra.khb.business.ClientErrorLog;

import app.ui.ActivityTracker;
import app.ui.AgentHeartbeat;
import app.ui.SessionCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import app.api.ApiClient;

import org.json.JSONObject;

public final class SipApplication extends Application {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Never reset in this class, so only the first forceLogout call has any effect.
     */
    public final AtomicBoolean loggedOut = new AtomicBoolean(false);
    public SecureLoginHolder loginStore;
    public int activityCount;
    public boolean initialized = false;

    public final SecureLoginHolder getLoginStore() {
        return loginStore;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ClientErrorLog.INSTANCE.init(this);
        registerActivityLifecycleCallbacks(new ActivityTracker(this));
        loginStore = new SecureLoginHolder(this);
        SipClient.INSTANCE.initialize(this);
        // The session listener is attached before the restore attempt, and the error listener only
        // after it.
        ApiClient.sessionListener = new SessionCallback(this, 0);
        String session = null;
        try {
            String stored = ((SharedPreferences) loginStore.value).getString("work_session", null);
            if (stored != null) {
                session = SecureLoginHolder.decrypt(stored);
            }
        } catch (Throwable e) {
            // Any failure while reading or decrypting the stored value is treated as having no
            // session.
            session = null;
        }
        if (session != null) {
            boolean restored;
            try {
                // A malformed JSON string or a thrown exception counts as a failed restore.
                restored = ApiClient.restoreSession(new JSONObject(session));
            } catch (Throwable e) {
                restored = false;
            }
            // Drop a stored session that can no longer be restored
            if (!restored) {
                ((SharedPreferences) loginStore.value).edit().remove("work_session").commit();
            } else if (AgentHeartbeat.running.compareAndSet(false, true)) {
                AgentHeartbeat.mainHandler.post(AgentHeartbeat.beat);
            }
        }
        ApiClient.errorListener = new SessionCallback(this, 1);
    }

    public final void forceLogout(String message) {
        if (!loggedOut.compareAndSet(false, true)) {
            return;
        }
        // Clears the running flag and any pending beat, so no further beats are posted.
        AgentHeartbeat.running.set(false);
        AgentHeartbeat.mainHandler.removeCallbacks(AgentHeartbeat.beat);
        SipClient.INSTANCE.unregister();
        ((SharedPreferences) loginStore.value).edit().putBoolean("auto_login", false).commit();
        ((SharedPreferences) loginStore.value).edit().remove("work_session").commit();
        // CLEAR_TASK with NEW_TASK removes every existing activity; NEW_TASK is also required when
        // starting from an Application context.
        Intent intent = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        if (message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
}
