package app.result;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;

import app.login.SecureLoginHolder;

/**
 * Main-thread job. Kind 0 delivers a ready result, kind 1 reports a failed IntentSender launch,
 * kind 2 updates a bottom sheet, and kind 3 sets a typeface. Only the first constructor takes the
 * kind as a parameter.
 */
public final class LaunchResultTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object subject;
    public final int number;

    public LaunchResultTask(ActivityLaunchRegistry registry, int requestCode, Object payload, int kind) {
        this.kind = kind;
        this.subject = registry;
        this.number = requestCode;
        this.payload = payload;
    }

    // (2) BottomSheetBehavior
    public LaunchResultTask(BottomSheetBehavior behavior, View view, int state) {
        this.kind = 2;
        this.subject = behavior;
        this.payload = view;
        this.number = state;
    }

    // (3) TextView.setTypeface
    public LaunchResultTask(TextView view, Typeface typeface, int style) {
        this.kind = 3;
        this.payload = view;
        this.subject = typeface;
        this.number = style;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    LaunchRegistry registry = (ActivityLaunchRegistry)subject;
                    Serializable value = (Serializable)((SecureLoginHolder)payload).value;
                    // An unmapped request code is ignored. If no callback entry exists for the
                    // key, the value is kept in registry.parsedPendingResults under that key instead of being
                    // delivered.
                    String key = (String)registry.keysByRequestCode.get(this.number);
                    if(key != null) {
                        RegisteredLaunch info = (RegisteredLaunch)registry.callbacksByKey.get(key);
                        if(info != null) {
                            LaunchCallback callback = info.callback;
                            // The callback fires only if the key was present in registry.launchedKeys.
                            if(registry.launchedKeys.remove(key)) callback.onResult(value);
                        } else {
                            registry.pendingResults.remove(key);
                            registry.parsedPendingResults.put(key, value);
                        }
                    }
                }
                break;
            case 1:
                {
                    LaunchRegistry registry = (ActivityLaunchRegistry)subject;
                    // The failure is reported as result code 0 (Activity.RESULT_CANCELED), with
                    // the exception attached as an extra.
                    Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException)payload);
                    registry.dispatchResult(this.number, Activity.RESULT_CANCELED, intent);
                }
                break;
            case 2:
                ((BottomSheetBehavior)subject).setState(this.number);
                break;
            default:
                ((TextView)payload).setTypeface((Typeface)subject, this.number);
                break;
        }
    }
}
