package com.garletra.khb;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.appbar.MaterialToolbar;

import app.api.Agent;
import app.api.ApiClient;
import app.dispatch.UiDispatchTask;
import app.support.PaddingUtils;
import app.ui.ProfileLoadTask;
import app.ui.BaseActivity;
import app.ui.ProfileClickListener;

/**
 * The agent's profile: avatar (picked, shrunk and uploaded off the main thread), email, and the
 * ways to the password change and identity screens.
 */
public final class ProfileActivity extends BaseActivity {
    // The picked image goes to the avatar upload off the main thread.
    public final ActivityResultLauncher<String> avatarPicker = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onAvatarPicked);

    // True while the email field is unlocked for editing; renderProfile leaves it alone then.
    public boolean emailEdited;

    private void onAvatarPicked(Uri uri) {
        if (uri != null) {
            new Thread(new UiDispatchTask(this, 11, uri)).start();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_profile);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        toolbar.setNavigationOnClickListener(new ProfileClickListener(this, 0));
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);

        findViewById(R.id.avatarImage).setOnClickListener(new ProfileClickListener(this, 1));
        findViewById(R.id.editEmailButton).setOnClickListener(new ProfileClickListener(this, 2));
        findViewById(R.id.saveButton).setOnClickListener(new ProfileClickListener(this, 3));
        findViewById(R.id.changePasswordButton).setOnClickListener(new ProfileClickListener(this, 4));
        findViewById(R.id.identityButton).setOnClickListener(new ProfileClickListener(this, 5));
        renderProfile();
        loadProfile();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The identity screen refreshes the agent; show its state when coming back.
        if (!isFinishing() && ApiClient.agent != null) {
            renderProfile();
        }
    }

    /** Refreshes the agent (then renders) and fetches the avatar, each on its own thread. */
    public final void loadProfile() {
        new Thread(new ProfileLoadTask(this, 1)).start();
        new Thread(new ProfileLoadTask(this, 0)).start();
    }

    public final void renderProfile() {
        Agent agent = ApiClient.agent;
        if (agent == null) {
            return;
        }
        ((TextView) findViewById(R.id.profileNameText)).setText(agent.name);
        ((TextView) findViewById(R.id.profileInfoText)).setText("工号 " + agent.jobNumber + " · " + agent.groupName + "\n" + agent.phone);
        if (!emailEdited) {
            ((EditText) findViewById(R.id.emailInput)).setText(agent.email);
        }
        ((TextView) findViewById(R.id.identityButton)).setText(agent.identityVerified ? "实名认证（已认证）" : "实名认证（未认证）");
    }
}
