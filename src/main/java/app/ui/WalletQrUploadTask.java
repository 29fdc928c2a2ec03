/*
 * Stores the given QR image bytes on the wallet activity and refreshes the preview. Kind 0 does
 * only that, while any other kind also shows a toast and then calls refresh(false).
 */
package app.ui;

import com.garletra.khb.WalletActivity;

public final class WalletQrUploadTask implements Runnable {
    public final byte[] imageBytes;
    public final WalletActivity wallet;
    public final int kind;

    public WalletQrUploadTask(final WalletActivity activity, final byte[] imageBytes, final int kind) {
        this.kind = kind;
        this.wallet = activity;
        this.imageBytes = imageBytes;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final byte[] qrImageBytes = this.imageBytes;
                final WalletActivity wallet = this.wallet;
                // In both branches the bytes are assigned before updateQrPreview is called.
                wallet.qrImageBytes = qrImageBytes;
                wallet.updateQrPreview();
                return;
            }
            default: {
                final byte[] qrImageBytes = this.imageBytes;
                final WalletActivity wallet = this.wallet;
                wallet.qrImageBytes = qrImageBytes;
                wallet.showToast("\u6536\u6b3e\u7801\u5df2\u4e0a\u4f20");
                wallet.updateQrPreview();
                wallet.refresh(false);
            }
        }
    }
}
