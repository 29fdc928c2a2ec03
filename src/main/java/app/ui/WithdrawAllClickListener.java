package app.ui;

import android.view.View;

import com.garletra.khb.WalletActivity;
import com.google.android.material.textfield.TextInputEditText;

public final class WithdrawAllClickListener implements View.OnClickListener {
    public final int balanceYuan;
    public final int minimumYuan;
    public final WalletActivity activity;
    public final TextInputEditText inputField;

    public WithdrawAllClickListener(int balanceYuan, int minimumYuan, WalletActivity activity, TextInputEditText input) {
        this.balanceYuan = balanceYuan;
        this.minimumYuan = minimumYuan;
        this.activity = activity;
        this.inputField = input;
    }

    @Override
    public final void onClick(View v) {
        // round down to a multiple of 10
        int availableYuan = (this.balanceYuan / 10) * 10;
        int minimumYuan = this.minimumYuan;
        WalletActivity walletActivity = this.activity;
        // The check uses the rounded amount. With balance 205 and minimum 210, 200 < 210 shows the
        // toast and leaves the field unchanged.
        if (availableYuan < minimumYuan) {
            walletActivity.showToast("可提现余额不足最低提现金额 " + minimumYuan + " 元");
            return;
        }
        WalletActivity.setAmountText(this.inputField, availableYuan);
    }
}
