package app.dispatch

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import com.garletra.khb.IdentityActivity
import com.garletra.khb.IntentCustomersActivity
import com.garletra.khb.MainActivity
import com.garletra.khb.ProfileActivity
import com.garletra.khb.R
import com.garletra.khb.RegisterActivity
import com.garletra.khb.ScriptDrillActivity
import com.garletra.khb.TaskListActivity
import com.garletra.khb.WalletActivity
import com.garletra.khb.WorkbenchActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

import app.api.ApiClient
import app.api.CallTask
import app.api.Customer
import app.api.IntentCustomer
import app.api.StateFailureException
import app.api.WalletSnapshot
import app.ui.WalletErrorTask
import app.ui.IntentCustomersErrorTask
import app.ui.RemarkTask
import app.ui.UiTaskRunnable
import app.ui.WalletQrUploadTask
import app.ui.WorkbenchErrorTask

import org.json.JSONObject

/**
 * One Runnable for many posted actions, like SingleTargetTask and UiDispatchTask: code picks the
 * branch and first, second, third are cast to that branch's types. The worker codes (3, 6, 8, 12,
 * 13, 19) make a blocking request and must run on a worker thread; they post their outcome to the
 * UI thread. The others run on the UI thread.
 */
class ThreeArgTask(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val code: Int,
) : Runnable {
    override fun run() {
        when (code) {
            // A failed request: the button that started it is enabled again and the error shown
            // (change password, withdraw; identity and email saves use it too).
            1, 15 -> {
                val button = first as Button
                val activity = second as Activity
                val error = third as Throwable
                button.isEnabled = true
                if (error !is StateFailureException && !activity.isFinishing) {
                    Toast.makeText(activity, error.message ?: "请求失败", Toast.LENGTH_LONG).show()
                }
            }
            // Identity submit: the recognised name and number with the watermarked photo; success
            // is SingleTargetTask 11 (toast and close).
            3 -> {
                val activity = first as IdentityActivity
                val button = third as Button
                runCatching { ApiClient.instance.submitIdentity(activity.realName, activity.idNumber, second as ByteArray) }
                    .onSuccess { activity.runOnUiThread(SingleTargetTask(11, activity)) }
                    .onFailure { activity.runOnUiThread(ThreeArgTask(button, activity, it, 1)) }
            }
            // A recording that failed to download: its card's button is a play button again.
            4 -> {
                val activity = first as IntentCustomersActivity
                val button = second as MaterialButton
                val error = third as Throwable
                if (activity.playButton === button) activity.releasePlayer()
                else IntentCustomersActivity.styleAudioButton(button, false, true)
                if (error !is StateFailureException && !activity.isDestroyed) {
                    activity.showToast(error.message ?: "录音播放失败")
                }
            }
            // A failed urge: the customer is no longer being urged, so its buttons are restored.
            5 -> {
                val activity = first as IntentCustomersActivity
                val customer = second as IntentCustomer
                val error = third as Throwable
                activity.followingUpStatuses.remove(customer.customerId)
                if (!activity.isDestroyed) {
                    activity.refreshUrgeButtons()
                    if (error !is StateFailureException) activity.showToast(error.message ?: "请求失败")
                }
            }
            // A remark on an intent customer; success is RemarkTask 1 (toast and reload).
            6 -> {
                val activity = first as IntentCustomersActivity
                val customer = second as IntentCustomer
                runCatching { ApiClient.instance.addRemark(customer.callRecordId, third as String) }
                    .onSuccess { activity.runOnUiThread(RemarkTask(activity, 1)) }
                    .onFailure { activity.runOnUiThread(IntentCustomersErrorTask(activity, it, 0)) }
            }
            // A loaded login captcha: its id goes with the next login, the image is shown.
            7 -> {
                val activity = first as MainActivity
                activity.sessionToken = second as String
                activity.findViewById<ImageView>(R.id.captchaImage).setImageBitmap(third as Bitmap?)
            }
            // The profile's email; success is UiDispatchTask 10 (lock the field, reload).
            8 -> {
                val activity = first as ProfileActivity
                val button = third as Button
                runCatching { ApiClient.instance.updateEmail(second as String) }
                    .onSuccess { activity.runOnUiThread(UiDispatchTask(button, 10, activity)) }
                    .onFailure { activity.runOnUiThread(ThreeArgTask(button, activity, it, 1)) }
            }
            // A loaded register captcha, as 7.
            10 -> {
                val activity = first as RegisterActivity
                activity.captchaToken = second as String
                activity.findViewById<ImageView>(R.id.captchaImage).setImageBitmap(third as Bitmap?)
            }
            // Fresh drill data, bound only while the script it was loaded for is still selected.
            11 -> {
                val activity = first as ScriptDrillActivity
                if (!activity.isDestroyed && activity.selectedId == second as String) activity.bindScript(third as JSONObject)
            }
            // The server's check before the workbench opens; UiTaskRunnable 4 opens it or shows
            // why not.
            12 -> {
                val activity = first as TaskListActivity
                val task = second as CallTask
                val error = runCatching { ApiClient.instance.enterTask(task.id) }.exceptionOrNull()
                activity.runOnUiThread(UiTaskRunnable(activity, third as View, error, task, 4))
            }
            // A picked payment-QR image, uploaded as it is; success is WalletQrUploadTask 1.
            13 -> {
                val activity = first as WalletActivity
                runCatching {
                    val bytes = activity.contentResolver.openInputStream(second as Uri)?.use { it.readBytes() }
                    if (bytes == null || bytes.isEmpty()) throw IllegalStateException("无法读取图片")
                    ApiClient.instance.uploadPaymentQr(bytes, third as String)
                    bytes
                }.onSuccess { activity.runOnUiThread(WalletQrUploadTask(activity, it, 1)) }
                    .onFailure { activity.runOnUiThread(WalletErrorTask(activity, it, 0)) }
            }
            // A withdrawal was accepted: the sheet closes and the new balance is shown.
            14 -> {
                val activity = first as WalletActivity
                (third as BottomSheetDialog).dismiss()
                activity.snapshot = second as WalletSnapshot
                activity.bindBalance()
                activity.showToast("提现申请已提交")
            }
            // Skips the current customer (kept on the server for later) and claims the next one,
            // which UiDispatchTask 24 shows; a failure is WorkbenchErrorTask's skip message.
            19 -> {
                val activity = first as WorkbenchActivity
                val customer = second as Customer
                runCatching {
                    ApiClient.instance.skipCustomer(activity.taskId, customer.id)
                    customer.completed = true
                    ApiClient.instance.claimCustomer(activity.taskId)
                }.onSuccess { activity.runOnUiThread(UiDispatchTask(activity, 24, it)) }
                    .onFailure { activity.runOnUiThread(WorkbenchErrorTask(activity, it, 4)) }
            }
        }
    }
}
