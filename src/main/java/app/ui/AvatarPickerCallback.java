package app.ui;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.widget.NestedScrollView;

import com.garletra.khb.WalletActivity;

public final class AvatarPickerCallback implements ActivityResultCallback, NestedScrollView.OnScrollChangeListener {
    public final WalletActivity activity;

    public AvatarPickerCallback(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override
    public void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        // If no uri was returned, nothing happens.
        if (uri == null) {
            return;
        }
        WalletActivity walletActivity = this.activity;
        String type = walletActivity.getContentResolver().getType(uri);
        // An unknown MIME type is sent as image/jpeg. The upload work then continues on a new
        // thread.
        if (type == null) {
            type = "image/jpeg";
        }
        new Thread(new androidx.emoji2.text.l_2(walletActivity, uri, type, 13)).start();
    }
}
