/*
 * Launches an activity-result request for a contract on the host activity. onLaunch first checks
 * whether the answer is known without launching anything: permissions that are all granted yield a
 * holder, which is posted straight back through LaunchResultTask. Otherwise it builds the
 * contract's intent according to contract.kind and routes it by action. Permission requests go to
 * ActivityCompat.requestPermissions, IntentSender requests go to startIntentSenderForResult, and
 * everything else goes to startActivityForResult, all under the same requestCode.
 */
package app.result;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;
import app.login.SecureLoginHolder;
import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Launches a contract for the host activity. contract.kind selects the kind: 0 is an IntentSender
 * request, 1 is GET_CONTENT, 2 requests several permissions, 3 requests one permission, 4 is a
 * plain intent, and the rest are image capture.
 */
public final class ActivityLaunchRegistry extends LaunchRegistry {
    /**
     * The activity whose permissions are checked, whose class loader is given to the extras, and
     * which starts every launch.
     */
    public final AppCompatActivity host;

    public ActivityLaunchRegistry(AppCompatActivity host) {
        this.host = host;
    }

    @Override
    public final void onLaunch(int requestCode, LaunchContract contract, Object input) {
        int kind = contract.kind;
        AppCompatActivity activity = this.host;
        SecureLoginHolder holder;
        // This labelled block computes an immediate result: leaving it with break validated keeps
        // the holder, while break denied or falling out of the switch reaches the line that nulls
        // the holder and so forces a real launch.
        validated: {
            denied: switch(kind) {
                case 2:
                    {
                        String[] permissions = (String[])input;
                        Intrinsics.checkNotNullParameter(permissions, "input");
                        // An empty permission list needs no prompt, so it answers at once with an
                        // empty map.
                        if(permissions.length == 0) { holder = new SecureLoginHolder(6, MapsKt.emptyMap()); break validated; }
                        // A single permission that is not yet granted is enough to send the whole
                        // set to the request.
                        for(String permission : permissions) { if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) break denied; }
                        // The map is sized for the permission count and raised to at least 16
                        // slots; for example, two granted permissions give a 16-slot LinkedHashMap
                        // holding both mapped to TRUE, in the order they were asked.
                        int expected = MapsKt.mapCapacity(permissions.length);
                        int capacity = expected < 16 ? 16 : expected;
                        Map granted = new LinkedHashMap(capacity);
                        for(String permission : permissions) granted.put(permission, Boolean.TRUE);
                        holder = new SecureLoginHolder(6, granted);
                        break validated;
                    }
                case 1:
                    // GET_CONTENT never has an immediate result; here the input is only checked
                    // for null.
                    Intrinsics.checkNotNullParameter((String)input, "input");
                    break denied;
                case 3:
                    {
                        String permission = (String)input;
                        Intrinsics.checkNotNullParameter(permission, "input");
                        // A single permission that is already granted answers TRUE without a
                        // launch; an ungranted one breaks out to the real request.
                        if(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) { holder = new SecureLoginHolder(6, Boolean.TRUE); break validated; }
                        break denied;
                    }
                case 5:
                    // Image capture with an output Uri always launches.
                    Intrinsics.checkNotNullParameter((Uri)input, "input");
                    break denied;
                // Kinds 0 and 4, and any kind above 5, have no immediate result either.
                default:
                    break;
            }
            holder = null;
        }
        if(holder != null) {
            // Posted rather than called directly, so the result arrives on the main thread after onLaunch
            // returns.
            new Handler(Looper.getMainLooper()).post(new LaunchResultTask(this, requestCode, holder, 0));
            return;
        }
        Intent intent;
        // This second phase builds the intent that the kind launches with.
        switch(contract.kind) {
            case 0:
                {
                    IntentSenderRequest request = (IntentSenderRequest)input;
                    intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST");
                    Intent source = request.getFillInIntent();
                    // An options bundle carried in the fill-in intent is moved onto the outer
                    // intent, so it later becomes the launch options instead of being filled in.
                    if(source != null) {
                        Bundle bundleExtra = source.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                        if(bundleExtra != null) {
                            intent.putExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE", bundleExtra);
                            source.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
                            // When the fragment flag is set, the request is rebuilt with the same
                            // sender and flags but with no fill-in intent.
                            if(source.getBooleanExtra("androidx.fragment.extra.ACTIVITY_OPTIONS_BUNDLE", false)) {
                                IntentSender sender = request.getIntentSender();
                                int flagValues = request.getFlagsValues();
                                int flagMask = request.getFlagsMask();
                                request = new IntentSenderRequest.Builder(sender).setFillInIntent(null).setFlags(flagValues, flagMask).build();
                            }
                        }
                    }
                    intent.putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", request);
                    if(FragmentManager.isLoggingEnabled(Log.VERBOSE)) Log.v("FragmentManager", "CreateIntent created the following intent: " + intent);
                    break;
                }
            case 1:
                {
                    String mimeType = (String)input;
                    Intrinsics.checkNotNullParameter(mimeType, "input");
                    intent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE").setType(mimeType);
                    Intrinsics.checkNotNullExpressionValue(intent, "Intent(Intent.ACTION_GET…          .setType(input)");
                    break;
                }
            case 2:
                {
                    String[] permissions = (String[])input;
                    Intrinsics.checkNotNullParameter(permissions, "input");
                    intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
                    Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
                    break;
                }
            case 3:
                {
                    // One permission is wrapped in a one-element array so it takes the same
                    // REQUEST_PERMISSIONS path as kind 2.
                    String[] permissions = new String[1];
                    permissions[0] = (String)input;
                    Intrinsics.checkNotNullParameter(permissions[0], "input");
                    intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
                    Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
                    break;
                }
            case 4:
                intent = (Intent)input;
                Intrinsics.checkNotNullParameter(intent, "input");
                break;
            default:
                {
                    Uri uri = (Uri)input;
                    Intrinsics.checkNotNullParameter(uri, "input");
                    // Kind 5 and any other unlisted kind land here; "output" is the extra under
                    // which the capture app writes the picture to the given Uri.
                    intent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", uri);
                    Intrinsics.checkNotNullExpressionValue(intent, "Intent(MediaStore.ACTION…tore.EXTRA_OUTPUT, input)");
                    break;
                }
        }
        // Extras whose bundle has no class loader get the host's, so parcelable extras can be read
        // back.
        if(intent.getExtras() != null && intent.getExtras().getClassLoader() == null) intent.setExtrasClassLoader(activity.getClassLoader());
        Bundle bundleExtra;
        // The options bundle is taken out of the extras and passed separately as the launch
        // options in both start calls below.
        if(intent.hasExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE")) {
            bundleExtra = intent.getBundleExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
            intent.removeExtra("androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE");
        } else {
            bundleExtra = null;
        }
        // Permission requests don't start an activity: the array goes to requestPermissions, and a
        // missing extra becomes an empty array instead of null.
        if("androidx.activity.result.contract.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            ActivityCompat.requestPermissions(activity, stringArrayExtra == null ? new String[0] : stringArrayExtra, requestCode);
            return;
        }
        if("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST".equals(intent.getAction())) {
            IntentSenderRequest parcelableExtra = (IntentSenderRequest)intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST");
            // The fill-in intent, flags mask and flags values are passed in that order; 0 is the
            // extra flags.
            try {
                ActivityCompat.startIntentSenderForResult(activity, parcelableExtra.getIntentSender(), requestCode, parcelableExtra.getFillInIntent(), parcelableExtra.getFlagsMask(), parcelableExtra.getFlagsValues(), 0, bundleExtra);
            } catch (IntentSender.SendIntentException e) {
                // A sender that can't be sent doesn't throw out of onLaunch; the exception is
                // posted as LaunchResultTask kind 1, so it arrives on the main thread like a
                // result.
                new Handler(Looper.getMainLooper()).post(new LaunchResultTask(this, requestCode, e, 1));
            }
            return;
        }
        // Every remaining kind, including GET_CONTENT, plain intents and image capture, starts an
        // activity for a result with the extracted options.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, bundleExtra);
    }
}
