/*
 * Background and follow-up work for the register screen, chosen by role. Role 0 runs on a worker
 * thread started by the click listener: it requests a captcha and posts the decoded image, or the
 * error, to the main thread. Any other role is posted to the main thread by the submit task after
 * registration succeeds. It then opens the task list and closes the register screen.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.garletra.khb.RegisterActivity;
import com.garletra.khb.TaskListActivity;

import org.json.JSONObject;

import app.api.ApiClient;
import app.dispatch.UiDispatchTask;
import app.result.ResultHelper;
import app.result.Failure;
import kotlin.Pair;
import kotlin.text.StringsKt;
import app.dispatch.ThreeArgTask;

public final class RegisterBackgroundTask implements Runnable {
    public final int role;
    public final RegisterActivity owner;

    public RegisterBackgroundTask(RegisterActivity owner, int role) {
        this.role = role;
        this.owner = owner;
    }

    public void run() {
        switch (this.role) {
            case 0 -> {
                // Fetch a new captcha and show its image on the UI thread.
                Object result;
                try {
                    // A missing id or image key makes getString throw, and that is caught below
                    // like a network error.
                    JSONObject json = ApiClient.requestJson(ApiClient.INSTANCE, "GET", "/api/register/captcha", null, 0, 48);
                    String captchaId = json.getString("id");
                    String image = json.getString("image");
                    result = new Pair(captchaId, image);
                } catch (Throwable e) {
                    // Every Throwable from the request or parsing is wrapped, so the worker thread
                    // does not end on these errors.
                    result = new Failure(e);
                }
                if (!(result instanceof Failure)) {
                    Pair captcha = (Pair) result;
                    String captchaId = (String) captcha.getFirst();
                    // Any data-URI prefix is dropped from the image text before Base64 decoding.
                    // decodeByteArray returns null for bytes it cannot decode, and that null bitmap
                    // is still posted.
                    byte[] bytes = Base64.decode(StringsKt.substringAfter((String) captcha.getSecond(), ',', (String) captcha.getSecond()), Base64.DEFAULT);
                    // Example: "data:image/png;base64,AAAA" decodes only "AAAA". Text with no
                    // comma is decoded whole.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The captcha id and bitmap go to the main thread together, so the shown image
                    // and the stored id come from the same response.
                    this.owner.runOnUiThread(new ThreeArgTask(this.owner, captchaId, bitmap, 10));
                }
                // The error for a Failure comes from ResultHelper.exceptionOrNull and is posted to
                // the activity in a UiDispatchTask.
                Throwable error = ResultHelper.exceptionOrNull(result);
                if (error != null) {
                    this.owner.runOnUiThread(new UiDispatchTask(this.owner, 14, error));
                }
            }
            default -> {
                // Switch arrows do not fall through, so this runs only for roles other than 0.
                this.owner.startActivity(new Intent(this.owner, TaskListActivity.class));
                this.owner.finish();
            }
        }
    }
}
