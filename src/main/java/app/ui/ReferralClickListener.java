/*
 * Handles clicks on the referral page. Mode 0 closes the page. Any other mode copies the
 * activity's referral code to the system clipboard, or shows a long warning toast when the code is
 * null or empty.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garletra.khb.ReferralActivity;

/**
 * 处理推荐页关闭和复制推荐码按钮点击，把推荐码写入系统剪贴板。
 *
 * 1. 区分关闭页面和复制推荐码两类按钮。
 * 2. 未加入推荐计划（推荐码为空）时提示不能拉人。
 * 3. 否则写入 Android 剪贴板并通过 Toast 提示结果。
 */
public final class ReferralClickListener implements View.OnClickListener {
    public final int mode;
    public final ReferralActivity activity;

    public ReferralClickListener(ReferralActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ReferralActivity referralActivity;
        switch (mode) {
            case 0:
                referralActivity = activity;
                referralActivity.finish();
                break;
            default:
                referralActivity = activity;
                CharSequence clipText = referralActivity.referralCode;
                // TextUtils.isEmpty treats both null and "" as empty, so a missing code never
                // reaches the clipboard.
                if (TextUtils.isEmpty(clipText)) {
                    Toast.makeText(referralActivity, "未加入推荐计划，不能拉人", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    ClipboardManager clipboardManager = referralActivity.getSystemService(ClipboardManager.class);
                    // The first argument is only the clip's descriptive label; the copied content
                    // is the referral code itself.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("推荐码", clipText));
                    Toast.makeText(referralActivity, "已复制", Toast.LENGTH_LONG).show();
                    break;
                }
        }
    }
}
