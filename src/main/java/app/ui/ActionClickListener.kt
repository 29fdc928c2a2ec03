/*
 * Routes a view tap to one of four actions, picked by an integer code fixed at construction: open
 * a notice's detail screen, open a task's growth screen, drop the last keypad character, or place
 * a SIP call. Both keypad actions read and write pendingMessage on a WorkbenchActivity host. The
 * dial path filters that text and then runs a chain of guards: length, active call, identity rule,
 * line, registration and microphone permission. Only after all of them pass does it call
 * SipClient, and it rolls the host's call flags back if that call throws.
 */
package app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import app.api.AgentNotice
import app.api.CallTask
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garletra.khb.NoticeDetailActivity
import com.garletra.khb.SipClient
import com.garletra.khb.TaskGrowthActivity
import com.garletra.khb.WorkbenchActivity

const val ACTION_OPEN_NOTICE = 0

const val ACTION_OPEN_TASK_GROWTH = 1

const val ACTION_DELETE_CHARACTER = 2

/**
 * The when in onClick sends every code other than 0, 1 and 2 to the dial branch, not just this
 * value.
 */
const val ACTION_INITIATE_DIAL = 3

/**
 * The payload type depends on action: AgentNotice, CallTask, TextView or AlertDialog. The casts
 * are unchecked, so a mismatch throws ClassCastException. The last two actions also require a
 * WorkbenchActivity host.
 */
class ActionClickListener(
    private val host: BaseActivity,
    private val payload: Any?,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            ACTION_OPEN_NOTICE -> {
                // Every field is copied into extras, and nullable senderName and tag become empty
                // strings, so the detail screen never receives a null for them.
                val notice = payload as AgentNotice
                host.startActivity(
                    Intent(host, NoticeDetailActivity::class.java)
                        .putExtra("notice_id", notice.id)
                        .putExtra("notice_title", notice.title)
                        .putExtra("notice_body", notice.body)
                        .putExtra("notice_created_at", notice.createdAt)
                        .putExtra("notice_read", notice.read)
                        .putExtra("notice_sender_name", notice.senderName.orEmpty())
                        .putExtra("notice_tag", notice.tag.orEmpty()),
                )
            }
            ACTION_OPEN_TASK_GROWTH -> {
                val task = payload as CallTask
                host.startActivity(
                    Intent(host, TaskGrowthActivity::class.java)
                        .putExtra("task_id", task.id)
                        .putExtra("task_name", task.name),
                )
            }
            ACTION_DELETE_CHARACTER -> {
                val activity = host as WorkbenchActivity
                val display = payload as TextView
                // The emptiness check makes coerceAtLeast a no-op here: "123" becomes "12", and an
                // empty string is left alone.
                if (activity.pendingMessage.isNotEmpty()) {
                    activity.pendingMessage =
                        activity.pendingMessage.take((activity.pendingMessage.length - 1).coerceAtLeast(0))
                }
                // ifBlank only changes what is shown: a pendingMessage of " " displays as empty
                // while the space stays in pendingMessage.
                display.text = activity.pendingMessage.ifBlank { "" }
            }
            else -> {
                val activity = host as WorkbenchActivity
                val dialog = payload as AlertDialog
                // Keep only characters that can be dialed.
                val number = activity.pendingMessage.filter { it.isDigit() || it == '*' || it == '#' || it == '+' }
                // The check counts only dialable characters, so "1a2" filters to "12" and is
                // rejected, while "12#" passes. On rejection the dialog stays open because dismiss
                // comes later.
                if (number.length < 3) {
                    activity.showToast("请输入要拨打的号码")
                    return
                }
                // The dialog is dismissed before the remaining guards, so each later refusal also
                // closes it.
                dialog.dismiss()
                when {
                    activity.callActive -> activity.showToast("当前通话尚未结束")
                    activity.isIdentityNoticeRequired() -> activity.showToast("该任务只允许已实名客服跟进")
                    else -> {
                        val account = activity.currentSipProvider()
                        when {
                            account == null -> activity.showToast("暂无可用线路，请稍后重试")
                            !SipClient.isRegistered() -> {
                                activity.updateSipStatus()
                                activity.showToast("通话线路未连接，请稍后重试")
                            }
                            // Only RECORD_AUDIO decides this branch, but the request asks for
                            // everything missingPermissions returns. Dialing is not retried after
                            // the grant; the user must tap again.
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) !=
                                PackageManager.PERMISSION_GRANTED -> {
                                ActivityCompat.requestPermissions(
                                    activity,
                                    activity.missingPermissions().toTypedArray(),
                                    2001,
                                )
                                activity.showToast("请允许麦克风权限后再次拨号")
                            }
                            else -> {
                                activity.requestBluetoothPermission()
                                // The dial plan is applied to the filtered number, not the raw
                                // pendingMessage.
                                val target = account.applyDialPlan(number)
                                // Call state is set before SipClient.call, so the failure handler
                                // below must undo it.
                                activity.beginCall(true)
                                // runCatching only sees exceptions thrown synchronously by call.
                                // The handler clears callActive, hangingUp and keypadOpen,
                                // restores the default volume stream, and then redraws the
                                // buttons.
                                runCatching { SipClient.call(target) }.onFailure { error ->
                                    activity.callActive = false
                                    activity.hangingUp = false
                                    activity.keypadOpen = false
                                    activity.volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
                                    activity.updateCallButtons()
                                    activity.showToast(error.message ?: "拨号失败")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
