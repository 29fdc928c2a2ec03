package com.garletra.khb;

import android.os.Bundle;

import app.dispatch.SingleTargetTask;

import com.google.android.material.appbar.MaterialToolbar;

import app.api.ApiClient;
import app.support.PaddingUtils;
import app.ui.BaseActivity;
import app.ui.ReferralClickListener;

/** Referral screen: the agent's code, the reward rules and the people referred (loaded in the background). */
public final class ReferralActivity extends BaseActivity {
    // The text copied by the copy button (the share text), empty without a referral code.
    public String referralCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_referral);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        toolbar.setNavigationOnClickListener(new ReferralClickListener(this, 0));
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);
        findViewById(R.id.copyButton).setOnClickListener(new ReferralClickListener(this, 1));
        new Thread(new SingleTargetTask(14, this)).start();
    }
}
