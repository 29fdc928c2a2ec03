package com.garletra.khb;

import android.os.Bundle;

import app.dispatch.SingleTargetTask;

import com.google.android.material.appbar.MaterialToolbar;

import app.api.ApiClient;
import app.support.PaddingUtils;
import app.ui.BaseActivity;

/** The notices list; a background task loads it and draws the cards on the UI thread. */
public final class NoticesActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_notices);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloaded on every resume, so a notice read in the detail screen shows as read.
        if (!isFinishing() && ApiClient.agent != null) {
            new Thread(new SingleTargetTask(13, this)).start();
        }
    }
}
