package app.ui;

import android.view.View;

import com.garletra.khb.WalletActivity;
import com.google.android.material.textfield.TextInputEditText;

public final class WithdrawClickListener implements View.OnClickListener {
    public final int amount;
    public final int minimum;
    public final WalletActivity activity;
    public final TextInputEditText inputField;

    public WithdrawClickListener(int fundavailablecomission, int minWithdrawCommission, WalletActivity activity, TextInputEditText input) {
        this.amount = fundavailablecomission;
        this.minimum = minWithdrawCommission;
        this.activity = activity;
        this.inputField = input;
    }

    @Override
    public final void onClick(View v) {
        // round down to a multiple of 10
        int availableYuan = (this.amount / 10) * 10;
        int minimumYuan = this.minimum;
        WalletActivity walletActivity = this.activity;
        // The check uses the rounded amount. With amount 205 and minimum 210, 200 < 210 shows the
        // toast and leaves the field unchanged.
        if (availableYuan < minimumYuan) {
            int requestCode = WalletActivity.REQUEST_CODE_NONE;
            walletActivity.showToast("可提现余额不足最低提现金额 " + minimumYuan + " 元");
            return;
        }
        WalletActivity.setAmountText(this.inputField, availableYuan);
    }
}
