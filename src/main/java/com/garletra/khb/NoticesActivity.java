package com.garletra.khb;

import android.os.Bundle;

import app.dispatch.SingleTargetTask;

import com.google.android.material.appbar.MaterialToolbar;

import app.api.ApiClient;
import app.support.PaddingUtils;
import app.ui.BaseActivity;

/** The notices list; SingleTargetTask 13 loads it and UiDispatchTask 7 draws the cards. */
public final class NoticesActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_notices);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applyHorizontalPadding(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        PaddingUtils.applyTopAndSidesPadding(findViewById(R.id.contentScroll), true);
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
