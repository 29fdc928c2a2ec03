/*
 * One listener class serves several profile-page buttons, and each instance is bound to an action
 * code at construction. Code 0 closes the page, 1 launches the image picker and 2 unlocks the
 * email field. Code 3 submits the email on a background thread, 4 opens password change, and any
 * other code opens identity verification.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garletra.khb.ChangePasswordActivity;
import com.garletra.khb.IdentityActivity;
import com.garletra.khb.ProfileActivity;
import com.garletra.khb.R;

import kotlin.text.StringsKt;
import app.dispatch.ThreeArgTask;

/**
 * 处理个人资料页返回、头像选择、邮箱编辑、保存、密码修改和实名认证按钮的点击行为。
 *
 * 1. 根据按钮类型在个人资料页上分发对应点击动作。
 * 2. 邮箱保存时读取当前输入，禁用保存按钮并在后台提交更新。
 * 3. 跳转动作通过 Activity Intent 打开对应页面。
 */
public final class ProfileClickListener implements View.OnClickListener {
    public final int action;

    public final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.avatarPicker.launch("image/*");
                break;
            case 2:
                // The first press makes the email input focusable and focuses it. Because
                // emailEdited stays true afterward, later presses do nothing.
                if (!activity.emailEdited) {
                    activity.emailEdited = true;
                    EditText emailInput = activity.findViewById(R.id.emailInput);
                    emailInput.setFocusable(true);
                    emailInput.setFocusableInTouchMode(true);
                    emailInput.requestFocus();
                    break;
                }
                break;
            case 3:
                String emailText = ((EditText) activity.findViewById(R.id.emailInput)).getText().toString();
                String email = StringsKt.trim(emailText).toString();
                Button saveButton = activity.findViewById(R.id.saveButton);
                // The save button is disabled before the thread starts, so repeated taps cannot
                // start duplicate submissions. The button is then passed to the task along with
                // the trimmed email.
                saveButton.setEnabled(false);
                new Thread(new ThreeArgTask(activity, email, saveButton, 8)).start();
                break;
            case 4:
                Intent intent = new Intent(activity, ChangePasswordActivity.class);
                activity.startActivity(intent);
                break;
            default:
                Intent identityIntent = new Intent(activity, IdentityActivity.class);
                activity.startActivity(identityIntent);
                break;
        }
    }
}
