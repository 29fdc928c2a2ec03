package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.garletra.khb.RegisterActivity;
import com.garletra.khb.TaskListActivity;

import org.json.JSONObject;

import app.api.ApiClient;

public final class RegisterBackgroundTask implements Runnable {
    public final int role;
    public final RegisterActivity owner;

    public RegisterBackgroundTask(RegisterActivity owner, int role) {
        this.role = role;
        this.owner = owner;
    }

    /**
     * Role 0 does network work and must run off the main thread. The other role starts an activity
     * and is posted to the UI thread.
     */
    public void run() {
        switch (this.role) {
            case 0 -> {
                // Fetch a new captcha and show its image on the UI thread.
                Object result;
                try {
                    JSONObject json = ApiClient.requestJson(ApiClient.INSTANCE, "GET", "/api/register/captcha", null, 0, 48);
                    String captchaId = json.getString("id");
                    String image = json.getString("image");
                    result = new b5.a_2(captchaId, image);
                } catch (Throwable e) {
                    result = new b5.b(e);
                }
                if (!(result instanceof b5.b)) {
                    b5.a_2 captcha = (b5.a_2) result;
                    String captchaId = (String) captcha.a;
                    // The image text passes through u5.f.y before Base64 decoding. decodeByteArray
                    // returns null for bytes it cannot decode, and that null bitmap is still
                    // posted.
                    byte[] bytes = Base64.decode(u5.f.y((String) captcha.b), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Both the image update and the error report go through runOnUiThread because
                    // this code runs on a worker thread.
                    this.owner.runOnUiThread(new androidx.emoji2.text.l_2(this.owner, captchaId, bitmap, 10));
                }
                Throwable error = b5.c_2.a(result);
                if (error != null) {
                    this.owner.runOnUiThread(new d.e0_2(this.owner, 14, error));
                }
            }
            // The task list is started before finish so the user lands on it, not on the previous
            // screen.
            default -> {
                this.owner.startActivity(new Intent(this.owner, TaskListActivity.class));
                this.owner.finish();
            }
        }
    }
}
