/*
 * Handles the workbench screen's button taps. Each listener instance carries an integer action
 * code, and onClick branches on it to do one thing: reconnect the SIP line, open the drawer or
 * another screen, log out, place or end a call, pick the audio route, show a keypad, send an SMS
 * template, or check and save the call outcome before moving on. Nearly all state lives in the
 * WorkbenchActivity it holds (callActive, callAttempted, callEnded, hangingUp, recordingFile,
 * pendingMessage), so the order of flag checks and updates matters. setupSip, sendSmsCommand and
 * saveAndNextCommand run on new threads after the triggering button is disabled or the status text
 * is updated.
 */
package app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.api.ApiClient
import app.api.CallTask
import app.api.Gender
import app.api.IntentLevel
import app.api.UpdateManager
import com.garletra.khb.R
import com.garletra.khb.ReferralActivity
import com.garletra.khb.SettingsActivity
import com.garletra.khb.SipApplication
import com.garletra.khb.SipClient
import com.garletra.khb.WorkbenchActivity
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.util.Calendar

/**
 * One instance is made per button with a fixed action code; the listener keeps no state of its own
 * beyond the activity reference and that code.
 */
class WorkbenchClickListener(
    private val activity: WorkbenchActivity,
    private val action: Int,
) : View.OnClickListener {
    /**
     * The action is fixed at construction, so the same tapped view always takes the same branch;
     * the view v is only passed on in the keypad call path.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Shows the reconnecting state with the warning colour before the attempt, so the
                // user sees feedback even if setupSip takes a while.
                activity.sipStatusText.text = "正在重新连接…"
                activity.sipDot.setTextColor(activity.getColor(R.color.warning))
                // sipPreparing is cleared on the UI thread before setupSip starts on a separate
                // thread, which lets the click handler return at once.
                activity.sipPreparing = false
                Thread(Runnable { activity.setupSip() }).start()
            }
            1 -> activity.drawerLayout.open()
            2 -> {
                activity.drawerLayout.close()
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
            }

            3 -> {
                activity.drawerLayout.close()
                activity.startActivity(Intent(activity, ReferralActivity::class.java))
            }
            4 -> {
                // The API session is cleared first, then the application-wide forced logout is
                // invoked with a null argument.
                ApiClient.clearSession()
                (activity.application as SipApplication).forceLogout(null)
            }
            5 -> UpdateManager.startBackgroundCheck(activity)
            6 -> {
                // The dial checks run in a fixed order: an active call, identity rules, customer,
                // line, task, date and time window, SIP registration, then microphone permission.
                // The first failure shows its message and stops the dial.
                if (activity.callActive) {
                    activity.showToast("当前通话尚未结束")
                    return
                }
                if (activity.isIdentityNoticeRequired()) {
                    activity.showToast("该任务只允许已实名客服跟进")
                    return
                }
                // With no current customer the tap is silently ignored.
                val customer = activity.currentCustomer ?: return
                val phone = customer.phone
                val account = activity.currentSipProvider()
                if (account == null) {
                    activity.showToast("暂无可用线路，请稍后重试")
                    return
                }

                val task = activity.currentTask()
                if (task == null) {
                    activity.showDialog("当前任务已不可用，请返回任务列表")
                    return
                }

                val periodStart = task.periodStart
                val periodEnd = task.periodEnd
                val timeStart = task.callTimeStart
                val timeEnd = task.callTimeEnd
                val allowedDays = task.callWeekdays
                val cal = Calendar.getInstance()
                // The date is zero-padded to year-month-day so that plain string comparison with
                // periodStart and periodEnd follows calendar order; for example month 3 becomes
                // "03", which sorts before "10".
                val today = String.format(
                    "%04d-%02d-%02d",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH),
                )

                val blocked = when {
                    // A blank periodStart or periodEnd means that side of the period is open and
                    // is not checked.
                    periodStart.isNotBlank() && today < periodStart ->
                        "任务尚未开始（$periodStart 至 $periodEnd）"

                    periodEnd.isNotBlank() && today > periodEnd ->
                        "任务已结束（$periodStart 至 $periodEnd）"

                    else -> {
                        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
                        // Calendar numbers Sunday as 1 through Saturday as 7; this maps to Monday
                        // as 1 through Sunday as 7. For example Wednesday (4) becomes 3 and Sunday
                        // (1) becomes 7.
                        val weekday = if (dayOfWeek == Calendar.SUNDAY) 7 else dayOfWeek - 1
                        // An empty allowedDays list allows every weekday. dayNames has an empty
                        // slot at index 0 so that indexes 1 to 7 line up with the mapped weekday,
                        // and getOrElse prints the raw number for any value outside that range.
                        if (allowedDays.isNotEmpty() && weekday !in allowedDays) {
                            val dayNames = listOf("", "一", "二", "三", "四", "五", "六", "日")
                            "今天不在允许拨打的星期（${allowedDays.sorted().joinToString("、") { dayNames.getOrElse(it) { "$it" } }}）"
                        } else {
                            // Minutes since midnight, e.g. 14:30 gives 14 * 60 + 30 = 870. The
                            // start is inclusive and the end exclusive, so at exactly the end time
                            // the dial is blocked.
                            val nowMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
                            val startMinutes = CallTask.parseTimeToMinutes(timeStart)
                            val endMinutes = CallTask.parseTimeToMinutes(timeEnd)
                            // The window cannot wrap past midnight: if endMinutes is not above
                            // startMinutes, every time of day fails this test.
                            if (nowMinutes < startMinutes || nowMinutes >= endMinutes) {
                                "当前不在允许拨打时段（$timeStart–$timeEnd）"
                            } else {
                                null
                            }
                        }
                    }
                }

                if (blocked != null) {
                    activity.showToast(blocked)
                    return
                }

                // Registration is checked only after the schedule passes; updateSipStatus
                // refreshes the indicator so it matches the failure shown.
                if (!SipClient.isRegistered()) {
                    activity.updateSipStatus()
                    activity.showToast("通话线路未连接，请稍后重试")
                    return
                }
                // Only RECORD_AUDIO is tested, but all of missingPermissions() is requested with
                // request code 2001, and the user must tap dial again after granting.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, activity.missingPermissions().toTypedArray(), 2001)
                    activity.showToast("请允许麦克风权限后再次拨号")
                    return
                }
                activity.requestBluetoothPermission()
                // In callback mode no recording file is created and a null path goes to
                // SipClient.call.
                val recordingPath = if (activity.callbackMode) {
                    null
                } else {
                    val dir = File(activity.filesDir, "recordings").also { it.mkdirs() }
                    // Characters outside letters, digits, underscore and hyphen become underscores
                    // so the ids are safe in a file name, e.g. "a/b c" becomes "a_b_c". The
                    // millisecond timestamp keeps repeated calls to the same customer from sharing
                    // a file.
                    val safeTaskId = activity.taskId.replace(Regex("[^A-Za-z0-9_-]"), "_")
                    val safeCustomerId = customer.id.replace(Regex("[^A-Za-z0-9_-]"), "_")
                    File(dir, "${safeTaskId}_${safeCustomerId}_${System.currentTimeMillis()}.split.wav").also {
                        // recordingFile is stored before dialing so that the failure handler
                        // below, and later call handling, can find and delete it.
                        activity.recordingFile = it
                    }.absolutePath
                }
                // The account's dial plan rewrites the customer number, and both forms are logged
                // so the rewrite can be traced.
                val rewritten = account.applyDialPlan(phone)
                Log.i("CallUi", "dial raw=$phone rewritten=$rewritten plan=${account.dialPlan}")
                // beginCall runs before SipClient.call, so if the call throws, the handler below
                // must undo the call-in-progress state it set.
                activity.beginCall(false)
                // If the call throws, the partial recording is deleted, the call flags and keypad
                // flag are reset, the volume keys go back to the default stream, and
                // onCallFinished gets the exception message or a generic text.
                runCatching { SipClient.call(rewritten, recordingPath) }.onFailure { err ->
                    activity.recordingFile?.delete()
                    activity.recordingFile = null
                    activity.callActive = false
                    activity.hangingUp = false
                    activity.keypadOpen = false
                    activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE)
                    activity.updateCallButtons()
                    val reason = err.message ?: "拨号失败"
                    activity.callConnected = false
                    activity.onCallFinished("呼叫失败：$reason")
                }
            }
            7 -> {
                // The hangingUp flag makes a second tap during hang-up a no-op, and the tap does
                // nothing when no call is active.
                if (!activity.callActive || activity.hangingUp) return
                activity.hangingUp = true
                // A cancelled result is recorded only when the call never connected, the keypad is
                // closed and no result has been set yet, so an earlier failure reason is not
                // overwritten.
                if (!activity.keypadOpen && !activity.callConnected && activity.callResult == null) {
                    activity.callResult = CallFailure("CANCELLED", "客服主动取消", "None", null, null)
                }
                if (activity.callConnected && activity.callStartedAt > 0) {
                    // elapsedRealtime is in milliseconds, and integer division drops the
                    // remainder, e.g. 95 400 ms gives 95 seconds.
                    activity.callDurationSeconds = (SystemClock.elapsedRealtime() - activity.callStartedAt) / 1000
                    activity.chronometer.stop()
                }
                activity.callStatus.text = "正在挂断…"
                activity.endButton.isEnabled = false
                // The end button is disabled, and ringTimeoutTask is scheduled 8000 ms later on
                // that button's handler before hangUp is sent.
                activity.endButton.postDelayed(activity.ringTimeoutTask, 8000)
                SipClient.hangUp()
            }
            8 -> {
                // Bluetooth permission is requested first so that a Bluetooth route can appear in
                // the list that follows.
                activity.requestBluetoothPermission()
                val routes = SipClient.availableOutputRoutes()
                if (routes.isEmpty()) {
                    activity.showToast("暂无可用播放通道")
                    return
                }
                val labels = routes.map { it.label }.toTypedArray()
                // Preselects the route whose id matches the current one; if there is no current
                // route or it is not in the list, the first entry is selected.
                val currentIndex = routes.indexOfFirst { it.id == SipClient.currentOutputRoute()?.id }.takeIf { it >= 0 } ?: 0
                MaterialAlertDialogBuilder(activity)
                    .setTitle("选择播放通道")
                    .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                        SipClient.setOutputRoute(routes[which].id)
                        // The chosen route is applied before the label refresh, so the label shows
                        // the new route; the dialog closes after a single pick.
                        activity.updateAudioRouteLabel()
                        dialog.dismiss()
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            9 -> {
                val agent = ApiClient.agent
                // If the agent is missing or the dial pad is disabled, the tap does nothing at
                // all.
                if (agent != null && agent.dialPadEnabled) {
                    if (activity.callActive) {
                        activity.showToast("当前通话尚未结束")
                        return
                    }
                    // A customer call that was attempted but not yet ended blocks the keypad, even
                    // when no call is currently active.
                    if (activity.callAttempted && !activity.callEnded) {
                        activity.showToast("请先结束当前客户通话")
                        return
                    }
                    val dialView = LayoutInflater.from(activity).inflate(R.layout.dialog_dial_pad, null)
                    val numberText = dialView.findViewById<TextView>(R.id.dialPadNumber)
                    mapOf(
                        R.id.dialKey0 to "0",
                        R.id.dialKey1 to "1",
                        R.id.dialKey2 to "2",
                        R.id.dialKey3 to "3",
                        R.id.dialKey4 to "4",
                        R.id.dialKey5 to "5",
                        R.id.dialKey6 to "6",
                        R.id.dialKey7 to "7",
                        R.id.dialKey8 to "8",
                        R.id.dialKey9 to "9",
                        R.id.dialKeyStar to "*",
                        R.id.dialKeyHash to "#",
                    ).forEach { (id, token) ->
                        dialView.findViewById<View>(id).setOnClickListener {
                            // Each key appends its symbol and copies the text into
                            // activity.pendingMessage, which is what the call button reads.
                            // Because of this, digits survive closing and reopening the pad.
                            numberText.text = "${numberText.text}$token"
                            activity.pendingMessage = numberText.text.toString()
                        }
                    }
                    dialView.findViewById<View>(R.id.dialPadBackspace).setOnClickListener {
                        val current = numberText.text.toString()
                        // Backspace on an empty number leaves it empty; otherwise it removes the
                        // last character and resyncs pendingMessage.
                        numberText.text = if (current.isEmpty()) "" else current.dropLast(1)
                        activity.pendingMessage = numberText.text.toString()
                    }
                    val preset = activity.pendingMessage
                    // Reopening the pad restores the previous digits, and a blank value starts the
                    // pad empty.
                    numberText.text = if (preset.isBlank()) "" else preset
                    val dialog = MaterialAlertDialogBuilder(activity)
                        .setTitle("拨号盘")
                        .setView(dialView)
                        .setNegativeButton("关闭", null)
                        .create()
                    dialView.findViewById<View>(R.id.dialPadCall).setOnClickListener {
                        // Surrounding whitespace is trimmed, and a number that is empty after
                        // trimming is refused with a toast while the dialog stays open.
                        val number = activity.pendingMessage.trim()
                        if (number.isEmpty()) {
                            activity.showToast("请输入或移除号码")
                            return@setOnClickListener
                        }
                        // The keypad call path checks the number, closes the dialog and dials.
                        ActionClickListener(activity, dialog, ACTION_INITIATE_DIAL).onClick(it)
                    }
                    dialog.show()
                }
            }
            10 -> {
                val customer = activity.currentCustomer ?: return

                val task = activity.currentTask()
                if (task == null) {
                    activity.showDialog("当前任务已不可用，请返回任务列表")
                    return
                }
                // getOrNull covers both an index past the end of the list and a task with no
                // templates.
                val template = task.smsTemplates.getOrNull(activity.smsTemplateIndex)
                if (template == null) {
                    activity.showToast("当前任务没有短信模板")
                    return
                }
                // Templates not approved by the SMS platform are refused before any sending
                // starts.
                if (!template.approved) {
                    activity.showToast("该模板尚未通过短信平台审核，暂时不能发送")
                    return
                }
                // The send button is disabled and a sending status is shown before the background
                // thread starts, which keeps a second tap from sending twice.
                activity.sendSmsButton.isEnabled = false
                activity.showSmsStatus(R.color.text_secondary, "正在通过短信平台发送…")
                Thread(Runnable { activity.sendSmsCommand(customer, template) }).start()
            }
            11 -> {
                if (activity.callActive) {
                    activity.showToast("请等待呼叫结束或先挂断")
                    return
                }
                // If the customer was never dialed, a confirmation dialog is shown instead of
                // saving, and its positive button is handled by WorkbenchDialogClickListener with
                // code 1.
                if (!activity.callAttempted) {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle("尚未拨打客户")
                        .setMessage("该号码尚未拨打。确定要暂时跳过并领取下一位客户吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("继续", WorkbenchDialogClickListener(activity, 1))
                        .show()
                    return
                }
                if (!activity.callEnded) {
                    activity.showToast("请等待呼叫结束或先挂断")
                    return
                }
                val actionCustomer = activity.currentCustomer ?: return
                if (!activity.callAttempted) {
                    activity.showToast("请先拨打客户电话")
                    return
                }
                if (!activity.callEnded) {
                    activity.showToast("请先结束当前通话")
                    return
                }
        // The call status comes from the checked chip; with no chip checked, the id does not match
        // any key and the lookup gives null.
        val selectedStatus = activity.callStatusByChipId[activity.callStatusGroup.checkedChipId]
                if (selectedStatus == null) {
                    activity.showFieldError(activity.callStatusLabel, "请选择通话状态")
                    return
                }
                // Maps the checked intention button to a level; any other id, including none
                // checked, gives null.
                val selectedIntention = when (activity.intentionGroup.checkedButtonId) {
                    R.id.intentionInterested -> IntentLevel.INTERESTED
                    R.id.intentionMedium -> IntentLevel.MEDIUM
                    R.id.intentionNone -> IntentLevel.NOT_INTERESTED
                    else -> null
                }
                // Intention is required only for statuses whose requiresDetails is true.
                if (selectedStatus.requiresDetails && selectedIntention == null) {
                    activity.showFieldError(activity.intentionLabel, "正常接通请选择客户意向")
                    return
                }
                // The note is trimmed, so a note of only spaces counts as empty.
                val note = activity.noteInput.text.toString().trim()
                // 备注为选填，但意向客户必须有备注
                if (selectedStatus.requiresDetails &&
                    (selectedIntention == IntentLevel.INTERESTED || selectedIntention == IntentLevel.MEDIUM) &&
                    note.isEmpty()
                ) {
                    // The check fails with a toast, then focus and the soft keyboard are moved to
                    // the note field so the user can type straight away.
                    activity.showToast("请填写客户备注")
                    activity.noteInput.requestFocus()
                    val imm = activity.getSystemService(InputMethodManager::class.java)
                    imm?.showSoftInput(activity.noteInput, 0)
                    return
                }
                // Intention, gender and tags are kept only when the status requires details;
                // otherwise they reset to null, UNKNOWN and an empty list.
                actionCustomer.intention = if (selectedStatus.requiresDetails) selectedIntention else null
                actionCustomer.gender = if (selectedStatus.requiresDetails) {
                    // Gender is the position of the checked button within genderButtonIds. For
                    // example, the third id gives Gender.entries[2], and no match (-1) falls back
                    // to entry 0.
                    activity.genderButtonIds
                        .indexOf(activity.genderGroup.checkedButtonId)
                        .let { index -> Gender.entries[if (index >= 0) index else 0] }
                } else {
                    Gender.UNKNOWN
                }
                actionCustomer.selectedTagIds = if (selectedStatus.requiresDetails) {
                    activity.resultTagGroup
                        .let { group ->
                            buildList {
                                for (index in 0 until group.childCount) {
                                    // Children that are not Chips, and chips whose tag is not a
                                    // String, are skipped; each checked chip's String tag is taken
                                    // as a tag id.
                                    val chip = group.getChildAt(index) as? Chip ?: continue
                                    if (chip.isChecked) {
                                        (chip.tag as? String)?.let(::add)
                                    }
                                }
                            }
                        }
                } else {
                    emptyList()
                }
                actionCustomer.note = note
                actionCustomer.connected = selectedStatus.connected
                // The duration is the value captured when hang-up was tapped and stays unchanged
                // if the call never connected.
                actionCustomer.callDurationSeconds = activity.callDurationSeconds
                // Save is disabled before saveAndNextCommand starts on a background thread, so a
                // double tap cannot submit twice.
                activity.saveNextButton.isEnabled = false
                Thread(Runnable { activity.saveAndNextCommand(actionCustomer, selectedStatus) }).start()
            }
            // Closes the workbench activity.
            12 -> activity.finish()
            else -> {
                // Any action code outside 0 to 12 toggles the history panel. When the panel is
                // hidden it is shown, and the button text changes to match its new state.
                val expanded = activity.customerHistoryContainer.visibility != View.VISIBLE
                activity.customerHistoryContainer.visibility = if (expanded) View.VISIBLE else View.GONE
                activity.moreHistoryButton.text = if (expanded) "收起记录 ˄" else "更多记录 ›"
            }
        }
    }

}
