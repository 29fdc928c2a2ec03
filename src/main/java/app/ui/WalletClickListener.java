/*
 * A single click handler for three wallet actions, chosen by action: 0 closes the activity, 1
 * opens the payment QR dialog, and any other value opens the withdrawal bottom sheet. Both dialogs
 * read wallet.snapshot and throw if it is still unset, so they must only be reachable once the
 * wallet data has loaded. The sheet hands its chips and buttons to separate listeners, which share
 * the amount input and the minimum computed here.
 */
package app.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garletra.khb.R;
import com.garletra.khb.WalletActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import app.api.WalletSnapshot;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WalletClickListener implements View.OnClickListener {
    public final int action;
    public final WalletActivity wallet;

    public WalletClickListener(final WalletActivity activity, final int action) {
        this.action = action;
        this.wallet = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            default: {
                final WalletActivity wallet = this.wallet;
                final View sheetView = wallet.getLayoutInflater().inflate(R.layout.dialog_wallet_withdraw, null);
                final TextInputEditText amountInput = sheetView.findViewById(R.id.withdrawAmountInput);
                final MaterialButton submitButton = sheetView.findViewById(R.id.withdrawSubmit);
                final WalletSnapshot snapshot = wallet.snapshot;
                if (snapshot == null) {
                    // This throws, so the return after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("snapshot");
                    return;
                }
                // Integer division drops the fraction: 12345 cents becomes 123.
                final int balanceYuan = snapshot.performance.balanceCents / 100;
                final int minWithdrawalYuan = snapshot.minWithdrawalCents / 100;
                int minAmount;
                // The server minimum is used only when it is at least 10 and a multiple of 10, and
                // 10 otherwise: 500 cents gives 5 and so 10, 2500 gives 25 and so 10, and 3000
                // gives 30.
                if (minWithdrawalYuan < 10 || minWithdrawalYuan % 10 != 0) {
                    minAmount = 10;
                }
                else {
                    minAmount = minWithdrawalYuan;
                }
                final WalletSnapshot snapshot2 = wallet.snapshot;
                if (snapshot2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("snapshot");
                    return;
                }
                ((TextView)sheetView.findViewById(R.id.withdrawBalanceAmount)).setText(WalletActivity.formatYuan(snapshot2.performance.balanceCents));
                ((TextView)sheetView.findViewById(R.id.withdrawBalanceHint)).setText("\u6700\u4f4e\u63d0\u73b0 " + minAmount + " \u5143\uff0c\u4e14\u987b\u4e3a 10 \u5143\u6574\u6570\u500d\u3002\u63d0\u4ea4\u540e\u7531\u7ba1\u7406\u5458\u5ba1\u6838\uff0c\u671f\u95f4\u91d1\u989d\u4f1a\u51bb\u7ed3\u3002");
                int hasMinChip = 0;
                // The preset chips 10, 20 and 50 appear only when they are not below the minimum;
                // hasMinChip records whether one of them equals it.
                for (final Pair<Integer, Integer> quickChip : CollectionsKt.listOf(new Pair[] { new Pair(R.id.quick10, 10), new Pair(R.id.quick20, 20), new Pair(R.id.quick50, 50) })) {
                    final Integer chipId = quickChip.getFirst();
                    final Integer chipAmount = quickChip.getSecond();
                    final Chip chip = sheetView.findViewById(chipId);
                    final int intValue = chipAmount;
                    if (intValue >= minAmount) {
                        chip.setVisibility(View.VISIBLE);
                        chip.setText("\u00a5" + intValue);
                        chip.setOnClickListener(new AmountClickListener(intValue, amountInput, 0));
                        if (intValue != minAmount) {
                            continue;
                        }
                        hasMinChip = 1;
                    }
                    else {
                        chip.setVisibility(View.GONE);
                    }
                }
                // No preset equals the minimum; with a minimum of 30, for example, 10 and 20 are
                // hidden, so the quick10 chip is reused to offer 30 instead.
                if (hasMinChip == 0) {
                    final Chip minChip = sheetView.findViewById(R.id.quick10);
                    minChip.setVisibility(View.VISIBLE);
                    minChip.setText("\u00a5" + minAmount);
                    minChip.setOnClickListener(new AmountClickListener(minAmount, amountInput, 1));
                }
                ((Chip)sheetView.findViewById(R.id.quickAll)).setOnClickListener(new WithdrawAllClickListener(balanceYuan, minAmount, wallet, amountInput));
                final TypedValue typedValue = new TypedValue();
                int resourceId;
                // Uses the theme's bottom sheet dialog style when that attribute resolves, and the
                // library's light bottom sheet style otherwise.
                if (wallet.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, typedValue, true)) {
                    resourceId = typedValue.resourceId;
                }
                else {
                    resourceId = R.style.Theme_Design_Light_BottomSheetDialog;
                }
                final BottomSheetDialog sheet = new BottomSheetDialog(wallet, resourceId);
                sheet.setContentView(sheetView);
                sheet.setOnShowListener(new BottomSheetShowListener(sheet));
                ((MaterialButton)sheetView.findViewById(R.id.withdrawCancel)).setOnClickListener(v -> sheet.cancel());
                // Submission is delegated with the input, the minimum, the button itself and the
                // sheet.
                submitButton.setOnClickListener(new WithdrawSubmitClickListener(amountInput, minAmount, wallet, submitButton, sheet));
                sheet.show();
                // Focus is requested after show, so the input in the displayed sheet receives it.
                amountInput.requestFocus();
                return;
            }
            case 1: {
                final WalletActivity wallet = this.wallet;
                final View qrDialogView = wallet.getLayoutInflater().inflate(R.layout.dialog_wallet_qr, null);
                final MaterialAlertDialogBuilder materialAlertBuilder = new MaterialAlertDialogBuilder(wallet);
                materialAlertBuilder.setTitle("\u4e2a\u4eba\u6536\u6b3e\u7801");
                materialAlertBuilder.setView(qrDialogView);
                materialAlertBuilder.setNegativeButton("\u5173\u95ed", null);
                final WalletSnapshot snapshot = wallet.snapshot;
                if (snapshot == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("snapshot");
                    return;
                }
                // The positive label depends on whether a QR image exists, either by the server
                // flag or as locally held bytes; both labels lead to the same
                // WorkbenchDialogClickListener action 3.
                materialAlertBuilder.setPositiveButton((!snapshot.performance.hasPaymentQr && wallet.qrImageBytes == null) ? "\u4e0a\u4f20" : "\u66f4\u6362", new WorkbenchDialogClickListener(wallet, 3));
                final AlertDialog dialog = materialAlertBuilder.create();
                // Dialog and view are stored on the activity before the first updateQrPreview
                // call, and updateQrPreview runs again once the dialog is showing.
                wallet.qrDialog = dialog;
                wallet.qrDialogView = qrDialogView;
                wallet.updateQrPreview();
                dialog.setOnDismissListener(new WalletDialogDismissListener(wallet, dialog));
                dialog.show();
                wallet.updateQrPreview();
                // With no cached bytes, WalletTask kind 0 runs on a new thread while the dialog is
                // already on screen.
                if (wallet.qrImageBytes == null) {
                    new Thread(new WalletTask(wallet, 0)).start();
                }
                return;
            }
            case 0: {
                this.wallet.finish();
                return;
            }
        }
    }
}
