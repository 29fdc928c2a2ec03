/*
 * Checks the withdrawal amount typed into the sheet. If the amount is valid, it disables the
 * submit button and starts UiTaskRunnable mode 5 on a new thread with the amount, the sheet and
 * the button; mode 5 makes the blocking withdraw call. A valid amount parses as an Int after
 * trimming, is at least minimum, and is a multiple of 10.
 */
package app.ui;

import android.text.Editable;
import android.view.View;

import com.garletra.khb.WalletActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import kotlin.text.StringsKt;

/**
 * 提现金额须不低于下限且为 10 的整数倍；满足时禁用按钮并在后台提交提现。
 */
public final class WithdrawSubmitClickListener implements View.OnClickListener {
    public final TextInputEditText amountInput;
    public final MaterialButton button;
    public final BottomSheetDialog sheet;
    public final int minimum;
    public final WalletActivity activity;

    public WithdrawSubmitClickListener(TextInputEditText amountInput, int minimum, WalletActivity activity, MaterialButton button, BottomSheetDialog sheet) {
        this.amountInput = amountInput;
        this.minimum = minimum;
        this.activity = activity;
        this.button = button;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        Editable amountInputText = this.amountInput.getText();
        Integer intAmount = null;
        if (amountInputText != null) {
            String amountString = amountInputText.toString();
            String amountTrimmed = StringsKt.trim(amountString).toString();
            // toIntOrNull returns null for empty text, decimals such as "12.5" and values outside
            // the Int range such as "3000000000". Each of these is rejected like an amount below
            // the minimum.
            intAmount = StringsKt.toIntOrNull(amountTrimmed);
        }

        int withdrawMinimum = this.minimum;
        WalletActivity activity = this.activity;
        // With minimum 50: "50" passes, "45" fails the minimum check, and "55" fails because 55 %
        // 10 is 5. Negative amounts always fail when the minimum is positive.
        if (intAmount == null || intAmount.intValue() < withdrawMinimum
                || intAmount.intValue() % 10 != 0) {
            activity.showToast("提现金额不能低于 " + withdrawMinimum + " 元，且必须是 10 元的整数倍");
            return;
        }

        View loadingButton = this.button;
        // The button is disabled before the thread starts, which blocks a second submission while
        // the request runs. It is also passed to mode 5, which hands it to the failure callback.
        loadingButton.setEnabled(false);
        new Thread(new UiTaskRunnable(activity, intAmount, this.sheet, loadingButton, 5)).start();
    }
}
