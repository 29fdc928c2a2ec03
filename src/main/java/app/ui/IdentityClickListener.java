/*
 * Shared click handler for IdentityActivity buttons, with mode choosing the action. Mode 0 closes
 * the screen. Mode 1 launches frontPickLauncher with the camera permission string. Any other mode
 * submits the identity data. Submitting needs the captured front image bytes and a non-blank
 * realName and idNumber on the activity. If any is missing, a toast explains what is needed and
 * nothing is sent.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.garletra.khb.IdentityActivity;
import com.garletra.khb.R;
import kotlin.text.StringsKt;
import app.dispatch.ThreeArgTask;

/** IdentityActivity 的按钮点击：mode 0=返回、1=申请相机权限、其他=校验后提交。 */
public final class IdentityClickListener implements View.OnClickListener {
    public final int mode;
    public final IdentityActivity activity;

    public IdentityClickListener(IdentityActivity activity,
                                 int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        IdentityActivity host = this.activity;

        switch (mode) {
            case 0:
                host.finish();
                break;
            case 1:
                host.frontPickLauncher.launch("android.permission.CAMERA");
                break;
            default:
                byte[] front = host.frontImageBytes;
                if (front == null) {
                    host.showToast("请拍摄身份证人像面");
                } else if (!StringsKt.isBlank(host.realName)
                        && !StringsKt.isBlank(host.idNumber)) {
                    Button button = host.findViewById(R.id.submitButton);
                    // The submit button is disabled before the thread starts, so further taps
                    // cannot start a second submission. ThreeArgTask code 3 gets the activity, the
                    // image bytes and the button, and runs off the main thread.
                    button.setEnabled(false);
                    new Thread(
                            new ThreeArgTask(
                                    host,
                                    front,
                                    button,
                                    3)).start();
                } else {
                    host.showToast("没有识别出姓名和身份证号，请重新拍摄");
                }   break;
        }
    }
}
