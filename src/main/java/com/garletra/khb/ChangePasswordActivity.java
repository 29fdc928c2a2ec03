/*
 * Sets up the password-change screen, and only when ApiClient.agent is set; otherwise the activity
 * closes at once. The toolbar's navigation button and the save button each get a
 * ChangePasswordClickListener for this activity, told apart by the second argument: 0 for
 * navigation and 1 for save.
 */
package com.garletra.khb;

import android.os.Bundle;
import android.widget.Button;

import com.google.android.material.appbar.MaterialToolbar;

import app.api.ApiClient;

import app.support.PaddingUtils;

import app.ui.BaseActivity;
import app.ui.ChangePasswordClickListener;

public final class ChangePasswordActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish() keeps the layout from being set without an agent.
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_change_password);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);

        PaddingUtils.applySideAndTopPadding(toolbar);

        ChangePasswordClickListener navigationListener = new ChangePasswordClickListener(this, 0);
        toolbar.setNavigationOnClickListener(navigationListener);

        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);

        Button saveButton = findViewById(R.id.saveButton);
        ChangePasswordClickListener saveClickListener = new ChangePasswordClickListener(this, 1);
        saveButton.setOnClickListener(saveClickListener);
    }
}
