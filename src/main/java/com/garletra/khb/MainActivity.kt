/*
 * Serves as the login entry screen. onCreate clears the application's logged-out flag, then either
 * runs the login setup step at once or hands it to a startup task on a background thread,
 * depending on whether it can claim the shared update-check flag. attemptLogin reads the form,
 * rejects empty input, and starts a LoginTask thread that carries the activity's sessionToken.
 */
package com.garletra.khb

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import app.api.UpdateManager
import app.login.SecureLoginHolder
import app.startup.StartupTask
import app.ui.BaseActivity
import app.ui.LoginTask
import com.google.android.material.checkbox.MaterialCheckBox
import app.login.LoginSetupTask

class MainActivity : BaseActivity() {

    /**
     * Captcha session token that attemptLogin reads; while it is blank, login is refused with the
     * captcha prompt even if a code was typed.
     */
    @JvmField
    var sessionToken: String = ""

    companion object {
        /**
         * Touches views and shows toasts before the thread starts, so it must run on the main
         * thread; only LoginTask runs in the background.
         */
        @JvmStatic
        fun attemptLogin(
            accountInput: EditText, passwordInput: EditText,
            rememberBox: MaterialCheckBox,
            captchaInput: EditText, activity: MainActivity,
            loginBtn: Button, callback: SecureLoginHolder,
        ) {
            val account = accountInput.text.toString().trim()
            val password = passwordInput.text.toString()
            val remember = rememberBox.isChecked
            val code = captchaInput.text.toString().trim()
            val token = activity.sessionToken

            // Account and captcha are trimmed but the password is not, so a password of only
            // spaces counts as blank, while spaces around a real password are sent as typed.
            if (account.isBlank() || password.isBlank()) {
                Toast.makeText(activity, "请输入账号和密码", Toast.LENGTH_SHORT).show()
                return
            }
            if (token.isBlank() || code.isBlank()) {
                Toast.makeText(activity, "请输入图形验证码", Toast.LENGTH_SHORT).show()
                return
            }
            // The button is disabled before the thread starts, so a second tap cannot start a
            // parallel LoginTask until something re-enables it.
            loginBtn.isEnabled = false
            loginBtn.text = "正在连接服务器…"
            Thread(
                LoginTask(
                    activity, account, password, token, code,
                    remember, callback, loginBtn, captchaInput
                )
            ).start()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as SipApplication).loggedOut.set(false)

        val setupTask = LoginSetupTask(this, 1)
        // 更新检查进行中时不再启动第二次检查，直接构建登录界面（已有会话时进入任务列表）
        if (!UpdateManager.checkRunning.compareAndSet(false, true)) {
            setupTask()
            return
        }
        Thread(StartupTask(this, 1, setupTask)).start()
    }
}
