package app.result;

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
    public final int a;
    public final Object d;
    public final Object c;
    public final int b;

    public LaunchResultTask(ActivityLaunchRegistry registry, int requestCode, Object payload, int kind) {
        this.a = kind;
        this.c = registry;
        this.b = requestCode;
        this.d = payload;
    }

    // (2) BottomSheetBehavior
    public LaunchResultTask(BottomSheetBehavior behavior, View view, int state) {
        this.a = 2;
        this.c = behavior;
        this.d = view;
        this.b = state;
    }

    // (3) TextView.setTypeface
    public LaunchResultTask(TextView view, Typeface typeface, int style) {
        this.a = 3;
        this.d = view;
        this.c = typeface;
        this.b = style;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                {
                    LaunchRegistry registry = (ActivityLaunchRegistry)c;
                    Serializable value = (Serializable)((SecureLoginHolder)d).value;
                    // An unmapped request code is ignored. If no callback entry exists for the
                    // key, the value is kept in registry.f_2 under that key instead of being
                    // delivered.
                    String key = (String)registry.a.get(this.b);
                    if(key != null) {
                        RegisteredLaunch info = (RegisteredLaunch)registry.e_2.get(key);
                        if(info != null) {
                            LaunchCallback callback = info.a;
                            // The callback fires only if the key was present in registry.d.
                            if(registry.d.remove(key)) callback.a(value);
                        } else {
                            registry.g.remove(key);
                            registry.f_2.put(key, value);
                        }
                    }
                }
                break;
            case 1:
                {
                    LaunchRegistry registry = (ActivityLaunchRegistry)c;
                    // The failure is reported as result code 0 (Activity.RESULT_CANCELED), with
                    // the exception attached as an extra.
                    Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException)d);
                    registry.a(this.b, 0, intent);
                }
                break;
            case 2:
                ((BottomSheetBehavior)c).setState(this.b);
                break;
            default:
                ((TextView)d).setTypeface((Typeface)c, this.b);
                break;
        }
    }
}
