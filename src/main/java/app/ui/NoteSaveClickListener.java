/*
 * Handles the save button of a note dialog. It trims the input and rejects blank text with a
 * toast, leaving the dialog open; otherwise it dismisses the dialog and starts a background
 * ThreeArgTask with the activity, the customer and the note.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.api.IntentCustomer;

import com.garletra.khb.IntentCustomersActivity;

import kotlin.text.StringsKt;
import app.dispatch.ThreeArgTask;

/**
 * 处理意向客户备注保存按钮点击：校验对话框输入内容，关闭对话框并在后台提交备注。
 *
 * 1. 读取备注对话框输入内容并去掉首尾空白。
 * 2. 校验备注内容不能为空。
 * 3. 以当前意向客户和备注启动后台任务保存备注。
 */
public final class NoteSaveClickListener implements View.OnClickListener {
    public final IntentCustomersActivity activity;
    public final IntentCustomer customer;
    public final EditText noteInput;
    public final AlertDialog dialog;

    public NoteSaveClickListener(EditText noteInput, IntentCustomersActivity activity, AlertDialog dialog, IntentCustomer customer) {
        this.noteInput = noteInput;
        this.activity = activity;
        this.dialog = dialog;
        this.customer = customer;
    }

    @Override
    public final void onClick(View view) {
        String notes = StringsKt.trim(noteInput.getText().toString()).toString();
        // Input made only of whitespace trims to an empty string, so it is rejected here and the
        // dialog stays open for correction.
        if (notes.length() == 0) {
            activity.showToast("请填写备注");
            return;
        }
        dialog.dismiss();
        new Thread(new ThreeArgTask(activity, customer, notes, 6)).start();
    }
}
