package com.garletra.khb;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.appbar.MaterialToolbar;

import app.support.PaddingUtils;
import app.ui.BaseActivity;
import app.ui.FormClickListener;
import app.ui.RegisterBackgroundTask;
import app.ui.RegisterClickListener;

/**
 * Registration screen, opened from the login screen. The captcha id arrives in captchaToken
 * together with its image; the submit button registers and logs in.
 */
public final class RegisterActivity extends BaseActivity {
    // Id of the captcha shown; empty until one has loaded.
    public String captchaToken = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        toolbar.setNavigationOnClickListener(new RegisterClickListener(this, 0));
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);

        // Tapping the image loads a new captcha.
        findViewById(R.id.captchaImage).setOnClickListener(new RegisterClickListener(this, 1));
        Button registerButton = findViewById(R.id.registerButton);
        // FormClickListener's register mode takes the fields in this order: account, real name,
        // password, captcha, invite code.
        registerButton.setOnClickListener(new FormClickListener((EditText) findViewById(R.id.accountInput),
                (EditText) findViewById(R.id.realNameInput), (EditText) findViewById(R.id.passwordInput),
                (EditText) findViewById(R.id.captchaInput), (EditText) findViewById(R.id.inviteInput), this, registerButton));
        new Thread(new RegisterBackgroundTask(this, 0)).start();
    }
}
