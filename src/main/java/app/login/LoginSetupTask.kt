/*
 * Runs one of three activity start-up jobs, chosen by kind, as a no-argument function. Kind 0
 * reports the activity as fully drawn. Kind 1 sends a MainActivity that already has an ApiClient
 * agent to TaskListActivity, or else builds the login form, fills it from stored encrypted
 * credentials and wires its listeners. Any other kind fetches script-drill data on the calling
 * thread and posts the outcome to the UI thread.
 */
package app.login

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.ComponentActivity
import app.api.ApiClient
import app.api.SavedLogin
import app.dispatch.SingleTargetTask
import app.result.Failure
import app.support.PaddingUtils
import app.ui.FormClickListener
import app.ui.LoginEditorActionListener
import app.ui.MainButtonClickListener
import app.ui.ScriptDrillResultTask
import com.garletra.khb.MainActivity
import com.garletra.khb.R
import com.garletra.khb.ScriptDrillActivity
import com.garletra.khb.SipApplication
import com.garletra.khb.TaskListActivity
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * target is cast according to kind, so kind 1 needs a MainActivity and any kind other than 0 or 1
 * needs a ScriptDrillActivity.
 */
class LoginSetupTask(val target: ComponentActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            // Only this branch returns null; the other two return Unit.
            0 -> { target.reportFullyDrawn(); return null }
            1 -> {
                val self = target as MainActivity
                // A finishing activity gets no layout or listeners, but the branch still returns
                // Unit.
                if (!self.isFinishing) {
                    // Go straight to the task list when a session already exists
                    if (ApiClient.agent != null) {
                        self.startActivity(Intent(self, TaskListActivity::class.java))
                        // Finishing removes MainActivity, so it does not stay beneath the task
                        // list.
                        self.finish()
                    } else {
                        // Enter login UI path (agent session not yet established)
                        self.setContentView(R.layout.activity_login)
                        val root = self.findViewById<View>(R.id.loginScroll)
                        PaddingUtils.applyAllPadding(root)

                        val usernameInput = self.findViewById<EditText>(R.id.agentUsernameInput)
                        val passwordInput = self.findViewById<EditText>(R.id.agentPasswordInput)
                        val captchaInput = self.findViewById<EditText>(R.id.captchaInput)
                        val captchaImage = self.findViewById<ImageView>(R.id.captchaImage)
                        captchaImage.clipToOutline = true
                        captchaImage.setOnClickListener(MainButtonClickListener(self, 0))
                        // The worker thread starts before the saved login is read, so its work
                        // overlaps the rest of this setup.
                        Thread(SingleTargetTask(12, self)).start()
                        val remember = self.findViewById<MaterialCheckBox>(R.id.rememberLoginCheck)
                        val loginButton = self.findViewById<Button>(R.id.loginButton)

                        val loginStore = (self.application as SipApplication).loginStore
                        // The listeners below receive loginStore itself, while this method reads
                        // its value as SharedPreferences.
                        val prefs = loginStore.value as SharedPreferences
                        // Stored credentials that fail to decode are discarded
                        val saved = runCatching {
                            // A missing username or password yields null without clearing
                            // anything; only a thrown exception, such as a failed decrypt, wipes
                            // the store.
                            val encryptedUser = prefs.getString("username", null) ?: return@runCatching null
                            val username = SecureLoginHolder.decrypt(encryptedUser)
                            val encryptedPassword = prefs.getString("password", null) ?: return@runCatching null
                            val password = SecureLoginHolder.decrypt(encryptedPassword)
                            // auto_login is read only when both strings exist, and it defaults to
                            // false when absent.
                            val autoLogin = prefs.getBoolean("auto_login", false)
                            SavedLogin(username, password, autoLogin)
                        }.let { result -> if (result.exceptionOrNull() != null) { prefs.edit().clear().commit(); null as SavedLogin? } else result.getOrNull() }
                        if (saved != null) {
                            usernameInput.setText(saved.username)
                            passwordInput.setText(saved.password)
                        }
                        // Starts checked unless saved credentials carry an auto_login flag of false.
                        remember.isChecked = saved?.autoLogin ?: true
                        loginButton.setOnClickListener(FormClickListener(usernameInput, passwordInput, remember, captchaInput, self, loginButton, loginStore))
                        self.findViewById<Button>(R.id.registerButton)
                            .setOnClickListener(MainButtonClickListener(self, 1))
                        // The editor action gets the same seven arguments as the button's
                        // listener, so both submit paths use the same fields and store.
                        passwordInput.setOnEditorActionListener(LoginEditorActionListener(usernameInput, passwordInput, remember, captchaInput, self, loginButton, loginStore))
                    }
                }
                return Unit
            }
            else -> {
                val self = target as ScriptDrillActivity
                // This runs on the calling thread. A request failure is captured as a Failure
                // and handed to the UI task instead of being thrown.
                val result: Any = try {
                    ApiClient.request("GET", "/api/script-drill", null)
                } catch (e: Throwable) { Failure(e) }
                // The UI task receives either the raw response or a Failure and has to tell them
                // apart.
                self.runOnUiThread(ScriptDrillResultTask(self, result, 1))
                return Unit
            }
        }
    }
}
