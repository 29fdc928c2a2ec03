/*
 * Base for app screens: draws edge to edge and, on each resume, either continues or offers a
 * cached APK update and enforces a signed-in agent. The update logic works through UpdateManager's
 * shared atomic flags and its stored dialog.
 */
package app.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import app.api.ApiClient
import app.api.UpdateManager
import app.dispatch.UiDispatchTask
import com.garletra.khb.MainActivity
import com.garletra.khb.RegisterActivity
import com.garletra.khb.SipApplication

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WindowCompat picks the call for the running API level itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    override fun onResume() {
        super.onResume()
        // The whole update step is skipped while downloadRunning is set and when the activity is
        // finishing.
        if (!isFinishing && !UpdateManager.downloadRunning.get()) {
            val installed = UpdateManager.getInstalledVersionCode(this)
            UpdateManager.cleanOldUpdates(this, installed)
            val apk = UpdateManager.findNewerCachedApk(this, installed)
            if (apk != null) {
                // Without install permission, a retry is only posted when installBlocked is set.
                // It runs 400 ms later as a UiDispatchTask carrying the APK.
                if (!packageManager.canRequestPackageInstalls()) {
                    if (UpdateManager.installBlocked.get()) {
                        window.decorView.postDelayed(UiDispatchTask(this, 28, apk), 400)
                    }
                } else if (UpdateManager.installBlocked.compareAndSet(true, false)) {
                    UpdateManager.installPermissionDialog?.dismiss()
                    UpdateManager.installPermissionDialog = null
                    UpdateManager.installApk(this, apk)
                } else {
                    val update = UpdateManager.latestRelease
                    // The match is on the class's simple name, so only a class named exactly
                    // MainActivity shows the dialog. It is only reached when a newer cached APK
                    // exists.
                    if (javaClass.simpleName == "MainActivity" && update != null && update.versionCode > installed) {
                        UpdateManager.showUpdateDialog(this, update)
                    }
                }
            }
        }
        // Screens past login need a signed-in agent; otherwise log out and close.
        if (this !is MainActivity && this !is RegisterActivity && !isFinishing && ApiClient.agent == null) {
            (application as SipApplication).forceLogout(null)
            // This check runs even when the update branch was skipped.
            finish()
        }
    }
}
