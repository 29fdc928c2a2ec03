/*
 * Click listener that writes a fixed amount in yuan into a wallet amount field when tapped,
 * through WalletActivity.setAmountText.
 */
package app.ui;

import android.view.View;

import com.garletra.khb.WalletActivity;
import com.google.android.material.textfield.TextInputEditText;

public final class AmountClickListener implements View.OnClickListener {
    public final int mode;
    public final TextInputEditText inputField;
    /**
     * The amount in yuan written into inputField on every click.
     */
    public final int value;

    
    public AmountClickListener(int yuan, TextInputEditText input, int mode) {
        this.mode = mode;
        this.value = yuan;
        this.inputField = input;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        int yuan = this.value;
        // Both branches make the same call, so any mode value fills the field with value.
        switch (mode) {
            case 0:
                WalletActivity.setAmountText(this.inputField, yuan);
                return;
            default:
                WalletActivity.setAmountText(this.inputField, yuan);
                return;
        }
    }
}
