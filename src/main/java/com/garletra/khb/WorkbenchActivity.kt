/*
 * Runs the call screen for one call task: it shows the task's next uncompleted customer, places a
 * SIP call to them and collects a call status, intention, tags and note before submitting and
 * claiming the next customer. onCreate either calls bindViews at once or starts a worker first.
 * bindViews wires the views, takes the task lease and shows a customer through loadCustomerCard or
 * fetchNextCustomer. During a call, SipClient reports state changes to onSipCallState, which ends
 * in handleCallEnded and onCallFinished. Progress lives in a group of shared flags (callAttempted,
 * callEnded, callConnected, callActive, hangingUp, callError, keypadOpen) that these methods set
 * and reset together. saveCallDraft writes those flags to shared preferences so restoreCallDraft
 * can rebuild a finished but unsubmitted call. Network work runs on plain threads and returns
 * through runOnUiThread.
 */
package com.garletra.khb

import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.MaterialAutoCompleteTextView

import app.api.Agent
import app.api.ApiClient
import app.api.CallStatusOption
import app.api.CallTask
import app.api.Customer
import app.api.Gender
import app.api.IntentLevel
import app.api.SipProvider
import app.api.SmsTemplate
import app.api.UpdateManager

import app.dispatch.UiDispatchTask

import app.insets.InsetPaddingListener

import app.ui.AccountConfig
import app.ui.BaseActivity
import app.ui.CallFailure
import app.ui.CallState
import app.ui.DrawerListener
import app.ui.TaskActionRunnable
import app.ui.NavigationItemListener
import app.ui.RecordingUploadQueue
import app.ui.CallSnapshot
import app.ui.SipCallListener
import app.ui.SipLineReleaseTask
import app.ui.RefreshState
import app.ui.TaskPresence
import app.ui.UiTaskRunnable
import app.ui.WorkbenchCallbacks
import app.ui.WorkbenchClickListener
import app.ui.WorkbenchErrorTask
import app.ui.WorkbenchTask

import app.support.CallDraftStore
import app.support.PaddingUtils
import util.bindAgentHeader
import util.formatDateTime
import util.formatPhone
import util.setupToolbarMenu

import java.io.File

import org.json.JSONArray
import org.json.JSONObject
import app.dispatch.HangupWatchdog
import app.dispatch.ThreeArgTask
import app.handler.DrawerBackCallback

/**
 * Implements SipCallListener so that SipClient can deliver call state changes to onSipCallState.
 * The activity registers itself in bindViews and removes itself in onDestroy, so a destroyed
 * screen gets no more call events.
 */
class WorkbenchActivity : BaseActivity(), SipCallListener {

    /**
     * All view fields are assigned in bindViews. Code that can run before bindViews, or when
     * bindViews is never reached (onStart, onDestroy, dispatchTouchEvent, updateAudioRouteLabel,
     * resetCallUi), checks isInitialized first.
     */
    lateinit var toolbar: MaterialToolbar
    lateinit var customerName: TextView
    lateinit var customerPhone: TextView
    lateinit var sipDot: TextView
    lateinit var sipStatusText: TextView
    lateinit var sipRetryButton: MaterialButton
    lateinit var callStatus: TextView
    lateinit var chronometer: Chronometer
    lateinit var startButton: MaterialButton
    lateinit var endButton: MaterialButton
    lateinit var audioRouteButton: MaterialButton
    lateinit var keypadButton: MaterialButton
    lateinit var saveNextButton: MaterialButton
    lateinit var callStatusLabel: TextView
    lateinit var callStatusGroup: ChipGroup
    lateinit var intentionLabel: TextView
    lateinit var intentionGroup: MaterialButtonToggleGroup
    lateinit var resultTagLabel: TextView
    lateinit var resultTagGroup: ChipGroup
    lateinit var genderGroup: MaterialButtonToggleGroup
    lateinit var noteInput: EditText
    lateinit var smsTemplateSpinner: MaterialAutoCompleteTextView
    lateinit var smsPreview: TextView
    lateinit var smsStatus: TextView
    lateinit var sendSmsButton: MaterialButton
    lateinit var callScriptPanel: View
    lateinit var callScriptSpinner: MaterialAutoCompleteTextView
    lateinit var callScriptContent: TextView
    lateinit var drawerLayout: DrawerLayout
    lateinit var customerHistoryContainer: LinearLayout
    lateinit var latestHistoryPanel: View
    lateinit var latestHistoryText: TextView
    lateinit var moreHistoryButton: TextView
    lateinit var customerTagGroup: ChipGroup
    lateinit var customerGenderIcon: ImageView
    lateinit var customerIntentionTag: Chip
    lateinit var customerLastCallTag: Chip

    /**
     * Runnable that is only ever removed from endButton's message queue here. Every end-of-call
     * path and onDestroy cancels it, so it cannot run against a finished call or a dead screen.
     */
    val ringTimeoutTask = HangupWatchdog(15, this)

    /**
     * Cancelled together with ringTimeoutTask on every end path. A Connected, StreamsRunning or
     * pause-family state also cancels it, so it cannot act on a call that is already talking.
     */
    val autoHangupTask = WorkbenchTask(this, 11)

    /**
     * Comes from the "task_id" extra before anything else runs; if the extra is missing, onCreate
     * finishes the activity. currentTask, saveCallDraft and the worker commands all key on this
     * value.
     */
    lateinit var taskId: String
    /**
     * From the "callback" extra. In callback mode no task lease is taken, the result and SMS cards
     * are hidden, and onCallFinished resets the call state so the same customer can be called
     * again.
     */
    var callbackMode = false
    /**
     * Set only by a customer call (beginCall(false)) or by restoreCallDraft. Together with
     * callEnded it locks the start button in updateCallButtons until the result is submitted.
     */
    @JvmField
    var callAttempted = false
    /**
     * Set once per customer call by onCallFinished, which uses it to skip a second finish. A live
     * Connected state after a false terminal event clears it again.
     */
    var callEnded = false
    /**
     * Becomes true on the first Connected or StreamsRunning state of a call. It decides whether a
     * duration is counted and which CallStatusOption is preselected, and a failed end forces it
     * back to false.
     */
    @JvmField
    var callConnected = false
    /**
     * True from beginCall until the call is finished. While it is false, onSipCallState drops
     * every state outside the outgoing, connected and paused set, so late terminal events for an
     * old call do nothing.
     */
    @JvmField
    var callActive = false
    /**
     * While true, state updates leave the status text alone and keep the end button disabled.
     * handleCallEnded uses it to show the hanging-up message while SIP is still live.
     */
    var hangingUp = false
    /**
     * Set by a CallState.Error event and passed as the failed flag into callEndMessage and
     * handleCallEnded. beginCall, resetCallUi and a revived connection clear it.
     */
    @JvmField
    var callError = false
    @JvmField
    @Volatile var sipPreparing = false
    /**
     * SystemClock.elapsedRealtime value at connection, and 0 while not connected. It serves as the
     * chronometer base and as the source for live durations in saveCallDraft and onCallFinished.
     */
    var callStartedAt = 0L
    /**
     * Final or restored call length in seconds. While it is 0, durations are derived from
     * callStartedAt instead.
     */
    @JvmField
    var callDurationSeconds = 0L
    /**
     * True for a call started from the dial pad. Such calls never touch callAttempted, callResult
     * or the draft, and they end through a short reset in handleCallEnded.
     */
    var keypadOpen = false
    /**
     * Last index passed to selectSmsTemplate. It is stored without clamping, so it can point past
     * the template list.
     */
    var smsTemplateIndex = 0
    @JvmField
    var pendingMessage: String = ""
    /**
     * Recording of the current customer call, if any. saveAndNextCommand queues it for upload only
     * when it still exists as a file; callback mode deletes it when the call finishes.
     */
    var recordingFile: File? = null
    /**
     * Outcome of the last customer call. It is filled by classifySipFailure on an error, set to
     * CANCELLED when a call ends without connecting, or rebuilt from a draft. null means no
     * outcome was recorded.
     */
    var callResult: CallFailure? = null
    @JvmField
    var dialogShown = false
    @JvmField
    var queueEmptyReason: String? = null
    @JvmField
    var currentCustomer: Customer? = null
    /**
     * Installed as ApiClient.sipLineListener in bindViews. onDestroy clears that slot only while
     * it still holds this object, so a newer screen's listener survives.
     */
    val sipListener = WorkbenchCallbacks(this, 2)
    // Shows a message from the skip worker in a dialog.
    @JvmField
    val callback = WorkbenchCallbacks(this, 0)
    /**
     * Indexed by customer.gender.ordinal in loadCustomerCard, so the order must follow the Gender
     * enum's ordinal order.
     */
    val genderButtonIds = intArrayOf(R.id.genderUnknown, R.id.genderMale, R.id.genderFemale)
    /**
     * Chip id to status. updateIntentionControls reads it forward from the checked chip, and
     * selectCallStatus searches it backwards; a status with no chip here cannot be preselected.
     */
    val callStatusByChipId = mapOf(
        R.id.callStatusNormal to CallStatusOption.NORMAL,
        R.id.callStatusVoicemail to CallStatusOption.VOICEMAIL,
        R.id.callStatusInvalid to CallStatusOption.INVALID_NUMBER,
        R.id.callStatusBusy to CallStatusOption.BUSY,
        R.id.callStatusNoAnswer to CallStatusOption.NO_ANSWER,
        R.id.callStatusDeclined to CallStatusOption.DECLINED,
        R.id.callStatusNetwork to CallStatusOption.NETWORK_ERROR,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a task id nothing can be loaded, so the activity finishes before setContentView
        // and every lateinit view stays unset.
        val requestedTaskId = intent.getStringExtra("task_id")
        if (requestedTaskId == null) {
            finish()
            return
        }
        taskId = requestedTaskId
        callbackMode = intent.getBooleanExtra("callback", false)
        // A blank id becomes null, so ApiClient.taskFilter is only ever a usable id or nothing.
        ApiClient.taskFilter = taskId.takeIf { it.isNotBlank() }
        setContentView(R.layout.activity_workbench)
        // If the task is already known the views are bound at once. Otherwise a worker thread is
        // started and bindViews does not run here.
        if (currentTask() != null) {
            bindViews()
            return
        }
        Thread(WorkbenchTask(this, 8)).start()
    }

    override fun onStart() {
        super.onStart()
        // Skipped until bindViews has run, because both calls below touch the status views, and
        // skipped once the terminal dialog is up.
        if (!::sipStatusText.isInitialized || dialogShown) return
        refreshSipRegistration(false)
        // Replays the current tracked call's state through onSipCallState when SIP still has a
        // live call, so the UI catches up on states missed while the screen was stopped.
        SipClient.trackedCall()?.takeIf { SipClient.hasLiveSipCall() }?.let {
            onSipCallState(it, "sync-from-sdk")
        }
    }

    override fun onResume() {
        super.onResume()
        // Nothing is refreshed without a logged-in agent. The notice thread starts only when the
        // toolbar menu actually has the notices item.
        if (ApiClient.agent == null) return
        findViewById<MaterialToolbar>(R.id.toolbar)?.let { toolbar ->
            if (toolbar.menu.findItem(R.id.action_notices) != null) {
                Thread(UiDispatchTask(this, 6, toolbar)).start()
            }
        }
        Thread(WorkbenchTask(this, 5)).start()
    }

    override fun onDestroy() {
        if (::endButton.isInitialized) {
            endButton.removeCallbacks(ringTimeoutTask)
            endButton.removeCallbacks(autoHangupTask)
        }
        // The SIP call is hung up only when the activity is really finishing. A recreation that is
        // not finishing, such as a configuration change, leaves the call running.
        if (isFinishing && callActive) {
            SipClient.hangUp()
        }
        // Identity check, so that a newer workbench that already replaced the listener keeps it.
        if (ApiClient.sipLineListener === sipListener) {
            ApiClient.sipLineListener = null
        }
        SipClient.removeListener(this)
        // Likewise only this instance's lease is ended, so a newer screen keeps its own.
        if (!callbackMode && (TaskPresence.warningListener as? WorkbenchCallbacks)?.activity === this) {
            TaskPresence.warningListener = null
            val finishing = isFinishing
            val leasedTaskId = TaskPresence.taskId
            // Stops the lease heartbeat in three places: the running flag, the task id and the
            // pending beat on the main handler.
            TaskPresence.running.set(false)
            TaskPresence.taskId = null
            TaskPresence.mainHandler.removeCallbacks(TaskPresence.beat)
            // The lease id is read before being cleared above. It is handed to a worker only on a
            // real finish, so a recreation does not release the task.
            if (finishing && leasedTaskId != null) {
                Thread(TaskActionRunnable(leasedTaskId)).start()
            }
        }
        super.onDestroy()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Acts only on ACTION_DOWN while the note field has focus. It compares raw screen
        // coordinates with the field's global visible rect; for example, a tap at (40, 900)
        // outside a rect of (16, 300, 700, 420) clears focus.
        if (event.action == MotionEvent.ACTION_DOWN && ::noteInput.isInitialized && noteInput.isFocused) {
            val rect = Rect()
            noteInput.getGlobalVisibleRect(rect)
            // 点击备注框以外区域时收起键盘
            if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                noteInput.clearFocus()
                getSystemService(InputMethodManager::class.java)
                    ?.hideSoftInputFromWindow(noteInput.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Builds the text rows of the callback follow-up panel. Success rows get a check mark and the
     * success colour, secondary rows are 12sp, and only primary rows that are not success rows are
     * bold.
     */
    fun createInfoText(text: String, secondary: Boolean = false, success: Boolean = false): TextView {
        val view = TextView(this)
        view.text = if (success) "✓ $text" else text
        view.textSize = if (secondary) 12F else 13F
        view.setTextColor(getColor(if (success) R.color.success else R.color.white))
        if (!secondary && !success) {
            view.setTypeface(view.typeface, Typeface.BOLD)
        }
        view.setLineSpacing(0f, 1.15f)
        return view
    }

    /**
     * Maps a failed call to an outcome code and a user label. A known reason name wins over the
     * numeric code, and the code is only consulted when the reason is unknown or the snapshot is
     * null.
     */
    fun classifySipFailure(call: CallSnapshot?, message: String): CallFailure {
        val reason = call?.reason ?: "Unknown"
        val code = call?.protocolCode
            ?: Regex("(\\d{3})").find(message)?.groupValues?.get(1)?.toIntOrNull()
        // A blank message gives a null phrase rather than an empty one.
        val phrase = call?.phrase ?: message.takeIf { it.isNotBlank() }
        val (outcome, label) = when (reason) {
            "Busy" -> "BUSY" to "客户占线"
            "TemporarilyUnavailable" -> "TEMP_UNAVAILABLE" to "暂时无法接通"
            "Declined", "DoNotDisturb" -> "DECLINED" to "客户拒接"
            "AddressIncomplete", "Gone", "NotFound" -> "INVALID_NUMBER" to "号码无效或疑似空号"
            "NoResponse", "NotAnswered" -> "NO_ANSWER" to "无人接听"
            "IOError", "BadGateway", "ServerTimeout" -> "NETWORK_ERROR" to "网络或线路故障"
            else -> when (code) {
                404, 410, 484 -> "INVALID_NUMBER" to "号码无效或疑似空号"
                408 -> "NO_ANSWER" to "呼叫超时"
                480 -> "TEMP_UNAVAILABLE" to "暂时无法接通"
                486, 600 -> "BUSY" to "客户占线"
                603 -> "DECLINED" to "客户拒接"
                403 -> "FORBIDDEN" to "交换机拒绝（403）"
                407 -> "FORBIDDEN" to "认证失败（407）"
                502, 503, 504 -> "NETWORK_ERROR" to "线路服务异常"
                else -> "UNKNOWN" to "未接通（原因未知）"
            }
        }
        return CallFailure(outcome, label, reason, code, phrase)
    }

    /**
     * Returns null unless the username and password are both non-blank, the server parses to a
     * non-blank host with a port, and the transport name parses. updateSipStatus treats that null
     * as "line not ready".
     */
    fun buildAccountConfig(provider: SipProvider): AccountConfig? {
        val password = provider.password
        val username = provider.username
        val hasCredentials = !username.isBlank() && !password.isBlank()
        var transportName = provider.transport
        val server = provider.server
        if (hasCredentials) {
            val endpoint = SipClient.parseServer(server)
            val host = endpoint.host
            val endpointTransport = endpoint.transport
            val port = endpoint.port
            // An explicit provider transport overrides the one parsed from the server string; only
            // when the provider's is blank is the endpoint's used, and "" when neither exists.
            val transport = SipClient.parseTransport(
                if (transportName.isBlank()) endpointTransport ?: "" else transportName,
            )
            // portLabel and the rewritten transportName only feed the log line below.
            val portLabel: Any = port ?: "unset"
            if (transportName.isBlank()) {
                transportName = endpointTransport ?: "unset"
            }
            Log.i("SipClient", "sip provider server=$server host=$host port=$portLabel transport=$transportName")
            if (!host.isBlank() && port != null && transport != null) {
                val authName = provider.authUsername
                return AccountConfig(
                    username.trim(),
                    (if (!authName.isBlank()) authName else username).trim(),
                    password.trim(),
                    host,
                    port,
                    transport,
                )
            }
        }
        return null
    }

    /**
     * Routes the volume keys to the voice-call stream and raises that stream only when it is fully
     * muted. Integer maths: a maximum of 7 gives 7*4/5 = 5, while a maximum of 1 gives 0, which
     * coerceAtLeast lifts to 1.
     */
    fun ensureVoiceCallVolume() {
        volumeControlStream = AudioManager.STREAM_VOICE_CALL
        val audioManager = getSystemService(AudioManager::class.java)
        if (audioManager != null) {
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
            val volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            Log.i("CallUi", "voice-call volume $volume/$maxVolume")
            if (maxVolume > 0 && volume <= 0) {
                audioManager.setStreamVolume(
                    AudioManager.STREAM_VOICE_CALL,
                    (maxVolume * 4 / 5).coerceAtLeast(1),
                    0,
                )
            }
        }
    }

    fun selectCallStatus(status: CallStatusOption) {
        // Reverse lookup in callStatusByChipId. A status with no chip returns without touching the
        // group or the intention controls.
        val entry = callStatusByChipId.entries.firstOrNull { it.value == status } ?: return
        callStatusGroup.check(entry.key)
        updateIntentionControls()
    }

    fun fetchNextCustomer() {
        if (isDestroyed || isFinishing || dialogShown) return
        // The task can disappear from ApiClient between calls, so the check is made again here
        // before claiming.
        if (currentTask() == null) {
            showDialog("当前任务已不可用，请返回任务列表")
            return
        }
        // Buttons are disabled before the claim thread starts so that the agent cannot dial or
        // save while a customer is being fetched.
        setCallButtonsEnabled(false)
        callStatus.text = "正在领取客户…"
        Thread(WorkbenchTask(this, 4)).start()
    }

    fun handleCallEnded(message: String, failed: Boolean) {
        // While SIP still reports a live call the UI refuses to end. callActive is forced back on
        // so that later states are not filtered out, and only the hanging-up message is shown.
        if (SipClient.hasLiveSipCall()) {
            Log.w("CallUi", "refuse UI hangup while sip live hangingUp=$hangingUp ${SipClient.snapshot()}")
            callActive = true
            if (hangingUp) {
                callStatus.text = if (keypadOpen) "拨号盘正在挂断…" else "正在挂断…"
            }
            return
        }
        // A dial-pad call ends with a local reset only. callAttempted, callEnded, callResult and
        // the draft belong to the customer call and are left untouched.
        if (keypadOpen) {
            endButton.removeCallbacks(ringTimeoutTask)
            endButton.removeCallbacks(autoHangupTask)
            callActive = false
            hangingUp = false
            keypadOpen = false
            audioRouteButton.visibility = View.GONE
            chronometer.stop()
            callStartedAt = 0L
            updateCallButtons()
            callStatus.text = message
            volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
            return
        }
        // A failure cancels any earlier connection for outcome purposes.
        if (failed) {
            callConnected = false
        }
        // A call that neither connected nor failed and has no recorded outcome is treated as
        // cancelled by the agent, so onCallFinished always has an outcome to map.
        if (!callConnected && callResult == null && !failed) {
            callResult = CallFailure("CANCELLED", "客服主动取消", "None", null, null)
        }
        onCallFinished(message)
    }

    fun requestBluetoothPermission() {
        // The Bluetooth-connect permission exists only from Android 12 (API level S), so older
        // devices and devices that already granted it return without a request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        ActivityCompat.requestPermissions(this, arrayOf("android.permission.BLUETOOTH_CONNECT"), 2002)
    }

    fun refreshSipRegistration(force: Boolean) {
        // The same guards as the other entry points, since this is also reached from onStart and
        // the retry button.
        if (isDestroyed || isFinishing || dialogShown || currentTask() == null) return
        updateSipStatus()
        val providerIds = taskProviderIds()
        val activeLine = ApiClient.sipLine
        // 当前线路不属于本任务时先注销，再切换到任务线路
        if (activeLine != null && !providerIds.contains(activeLine.id)) {
            SipClient.unregister()
            Thread(SipLineReleaseTask(this, providerIds, 0)).start()
            updateSipStatus()
            return
        }
        val provider = currentSipProvider()
        // The task has no claimed line, so any registration is dropped and prepareSipLine tries to
        // claim one.
        if (provider == null) {
            SipClient.unregister()
            updateSipStatus()
            prepareSipLine()
            return
        }
        // A provider without usable settings stops here; updateSipStatus above has already shown
        // the not-ready message.
        val config = buildAccountConfig(provider) ?: return
        // Without force, an existing or pending registration is left alone. The retry button
        // passes true to re-register anyway.
        if (!force && (SipClient.isRegistered() || SipClient.isConnecting())) return
        sipStatusText.text = "线路连接中…"
        sipDot.setTextColor(getColor(R.color.warning))
        sipRetryButton.visibility = View.GONE
        // register is wrapped so that a thrown error only changes the status text to the retry
        // prompt instead of crashing the screen.
        val registration = runCatching { SipClient.register(config, force) }
        updateSipStatus()
        registration.onFailure {
            sipStatusText.text = "线路连接失败，请点击重试"
        }
    }

    fun onCallFinished(message: String) {
        endButton.removeCallbacks(ringTimeoutTask)
        endButton.removeCallbacks(autoHangupTask)
        callActive = false
        hangingUp = false
        audioRouteButton.visibility = View.GONE
        // In callback mode there is nothing to submit. The recording is discarded, the length is
        // shown and all call flags are reset so that the customer can be called again at once.
        if (callbackMode) {
            endButton.removeCallbacks(ringTimeoutTask)
            endButton.removeCallbacks(autoHangupTask)
            callActive = false
            hangingUp = false
            audioRouteButton.visibility = View.GONE
            recordingFile?.delete()
            recordingFile = null
            val duration = if (callConnected) {
                if (callDurationSeconds > 0L) {
                    callDurationSeconds
                } else if (callStartedAt > 0L) {
                    (SystemClock.elapsedRealtime() - callStartedAt) / 1000
                } else {
                    0L
                }
            } else {
                0L
            }
            chronometer.stop()
            callStatus.text = "$message · $duration 秒"
            callAttempted = false
            callEnded = false
            callConnected = false
            callResult = null
            callDurationSeconds = 0L
            callStartedAt = 0L
            volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
            updateCallButtons()
            return
        }
        // A customer call is finished only once; later terminal states return without recomputing
        // the duration.
        if (!callEnded) {
            callEnded = true
            // The duration counts only connected calls and prefers a stored value. For example,
            // connected with callDurationSeconds at 0 and callStartedAt 95,000 ms ago gives 95
            // seconds.
            callDurationSeconds = if (callConnected) {
                if (callDurationSeconds > 0L) {
                    callDurationSeconds
                } else if (callStartedAt > 0L) {
                    (SystemClock.elapsedRealtime() - callStartedAt) / 1000
                } else {
                    0L
                }
            } else {
                0L
            }
            chronometer.stop()
            callStatus.text = "$message · $callDurationSeconds 秒"
            updateCallButtons()
            // Preselects the status chip that matches the recorded outcome, so the agent only
            // needs to confirm it.
            selectCallStatus(CallStatusOption.fromOutcome(callResult?.outcome, callConnected))
            saveNextButton.text = "提交沟通结果并领取下一位"
            volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
            // The draft is written as finished before the report thread starts, so a restart in
            // between still restores a locked, ended call.
            saveCallDraft(true)
            val customer = currentCustomer
            // Only an attempted customer call is reported; dial-pad calls and calls restored from
            // a draft skip the report.
            if (customer != null && !keypadOpen && callAttempted) {
                val status = CallStatusOption.fromOutcome(callResult?.outcome, callConnected)
                Thread(UiTaskRunnable(this, customer, status, callResult, 6)).start()
            }
        }
    }

    fun showFieldError(view: TextView, message: String) {
        showToast(message)
        // The original colour list is captured before the danger colour is set, and a task
        // restores it 2.5 seconds later.
        val textColors = view.textColors
        view.setTextColor(getColor(R.color.danger))
        findViewById<NestedScrollView>(R.id.contentScroll).post(UiDispatchTask(this, 26, view))
        view.postDelayed(UiDispatchTask(view, 27, textColors), 2500L)
    }

    fun isIdentityNoticeRequired(): Boolean {
        val task = currentTask() ?: return false
        if (!task.requireIdentityVerified) return false
        // A null agent also counts as unverified, because only an explicit true passes.
        return ApiClient.agent?.identityVerified != true
    }

    fun missingPermissions(): ArrayList<String> {
        val permissions = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add("android.permission.RECORD_AUDIO")
        }
        // As in requestBluetoothPermission, Bluetooth is only a missing permission on API level S
        // and above; below that only audio recording can be missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add("android.permission.BLUETOOTH_CONNECT")
        }
        return permissions
    }

    /**
     * Looked up fresh on every call, so it returns null as soon as the task leaves ApiClient's
     * list.
     */
    fun currentTask(): CallTask? = ApiClient.findTask(taskId)

    fun saveCallDraft(finished: Boolean) {
        val customer = currentCustomer ?: return
        // Dial-pad calls never write drafts, so a customer's draft cannot be overwritten by a side
        // call.
        if (keypadOpen) return
        // An unfinished connected call stores its live length; otherwise the stored
        // callDurationSeconds is used.
        val duration = if (finished) callDurationSeconds else
            if (callConnected && callStartedAt > 0L)
                ((SystemClock.elapsedRealtime() - callStartedAt) / 1000) else callDurationSeconds
        // Turns the elapsed-time start into a wall-clock time that survives a reboot. For example,
        // a wall time of 1,000,000 ms and a connection 30 s ago give 970,000.
        val connectedAt = if (callConnected && callStartedAt > 0L) System.currentTimeMillis() -
            (SystemClock.elapsedRealtime() - callStartedAt) else 0L
        // org.json drops a key whose value is null, so outcome, SIP details and the recording path
        // are simply absent when there is none.
        val draft = JSONObject()
            .put("taskId", taskId)
            .put("customerId", customer.id)
            .put("attempted", callAttempted)
            .put("finished", finished)
            .put("connected", callConnected)
            .put("durationSeconds", duration)
            .put("connectedAt", connectedAt)
            .put("outcome", callResult?.outcome)
            .put("sipReason", callResult?.sipReason)
            .put("sipCode", callResult?.sipCode)
            .put("sipPhrase", callResult?.sipPhrase)
            .put("recordingPath", recordingFile?.absolutePath)
            .put("callStatus", CallStatusOption.fromOutcome(callResult?.outcome, callConnected).id)
        // Only one draft is kept. restoreCallDraft accepts it only when both the task id and the
        // customer id match.
        getSharedPreferences("call_draft", MODE_PRIVATE).edit().putString("draft", draft.toString()).apply()
    }

    /**
     * Status ladder: no task line (retry only if the task has providers), credentials that do not
     * build a config, registered, connecting, failed, and idle with a connect button. With no task
     * at all, only the row visibility below is updated.
     */
    fun updateSipStatus() {
        val task = currentTask()
        if (task != null) {
            val provider = currentSipProvider()
            if (provider == null) {
                val noProviders = task.sipProviders.isEmpty()
                sipRetryButton.visibility = if (!noProviders) View.VISIBLE else View.GONE
                sipRetryButton.text = "重试"
                sipRetryButton.isEnabled = !noProviders
                sipDot.setTextColor(getColor(if (noProviders) R.color.text_tertiary else R.color.warning))
                sipStatusText.text = if (!noProviders) "暂无可用线路，请稍后重试" else "暂无可用线路，请联系管理员"
            } else if (!provider.username.isBlank() && !provider.password.isBlank()) {
                if (buildAccountConfig(provider) == null) {
                    sipRetryButton.visibility = View.GONE
                    sipDot.setTextColor(getColor(R.color.danger))
                    sipStatusText.text = "线路未就绪，请联系管理员"
                } else if (SipClient.isRegistered()) {
                    sipRetryButton.visibility = View.GONE
                    sipDot.setTextColor(getColor(R.color.success))
                    sipStatusText.text = "通话线路已连接"
                } else if (SipClient.isConnecting()) {
                    sipRetryButton.visibility = View.GONE
                    sipDot.setTextColor(getColor(R.color.warning))
                    sipStatusText.text = "线路连接中…"
                } else if (SipClient.lastState == RefreshState.Failed) {
                    sipRetryButton.visibility = View.VISIBLE
                    sipRetryButton.text = "重试"
                    sipRetryButton.isEnabled = true
                    sipDot.setTextColor(getColor(R.color.danger))
                    sipStatusText.text = "线路连接失败"
                } else {
                    sipRetryButton.visibility = View.VISIBLE
                    sipRetryButton.text = "连接"
                    sipRetryButton.isEnabled = true
                    sipDot.setTextColor(getColor(R.color.text_tertiary))
                    sipStatusText.text = "通话线路未连接"
                }
            } else {
                sipRetryButton.visibility = View.GONE
                sipDot.setTextColor(getColor(R.color.text_tertiary))
                sipStatusText.text = "线路未就绪，请联系管理员"
            }
        }
        // The whole status row is hidden only when the task's line is registered, so any other
        // state stays visible.
        val lineReady = currentSipProvider() != null && SipClient.isRegistered()
        findViewById<View>(R.id.sipStatusRow).visibility = if (lineReady) View.GONE else View.VISIBLE
    }

    fun showDialog(message: String) {
        // Only the first dialog is shown. It cannot be cancelled, and its single button finishes
        // the activity.
        if (isDestroyed || isFinishing || dialogShown) return
        dialogShown = true
        MaterialAlertDialogBuilder(this)
            .setTitle("提示")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("知道了") { _, _ -> finish() }
            .show()
    }

    fun updateAudioRouteLabel() {
        if (!::audioRouteButton.isInitialized) return
        val route = SipClient.currentOutputRoute()
        // Falls back to a generic label when SipClient reports no output route.
        audioRouteButton.text = route?.label ?: "通道"
        audioRouteButton.contentDescription = "选择播放通道"
    }

    fun prepareSipLine() {
        val task = currentTask()
        // Skipped when the task is gone, a preparation is running, a line is already claimed or
        // the task has no providers.
        if (task == null || sipPreparing || ApiClient.sipLine != null || task.sipProviders.isEmpty()) return
        sipPreparing = true
        sipStatusText.text = "正在准备通话线路…"
        Thread(WorkbenchTask(this, 12)).start()
    }

    // Runs on a worker thread: claims a line when none is current, then refreshes registration.
    fun setupSip() = WorkbenchTask(this, 7).run()

    fun onSipLineUnavailable() = updateSipStatus()

    fun resetAfterRelease() = refreshSipRegistration(false)

    // Runs on a worker thread; the result, or the failure, goes back to the UI thread.
    fun sendSmsCommand(customer: Customer, template: SmsTemplate) {
        runCatching { ApiClient.instance.sendSms(taskId, customer.id, template.id) }
            .onSuccess { runOnUiThread(UiDispatchTask(this, 25, customer)) }
            .onFailure { runOnUiThread(WorkbenchErrorTask(this, it, 3)) }
    }

    // Runs on a worker thread: submits the result, queues the recording for upload and claims the
    // next customer, which the UI thread then shows; a failure re-enables save-next.
    fun saveAndNextCommand(customer: Customer, status: CallStatusOption) {
        runCatching {
            ApiClient.instance.submitResult(taskId, customer, status)
            // The customer is marked completed only after submitResult returns; a thrown submit
            // leaves it pending and goes to the error task.
            customer.completed = true
            val recording = recordingFile?.takeIf { it.isFile }
            if (recording != null) {
                // The recording entry is persisted in the upload queue before the worker starts,
                // so a crash after submitting does not lose the upload.
                val items = RecordingUploadQueue.loadQueue(this)
                items.add(JSONObject().put("path", recording.absolutePath).put("taskId", taskId).put("customerId", customer.id))
                RecordingUploadQueue.saveQueue(this, items, true)
                RecordingUploadQueue.startUploadWorker(this)
            }
            // The claim runs inside the same runCatching, so a failed claim also routes to the
            // error task even though the result was already submitted.
            UiTaskRunnable(this, ApiClient.instance.claimCustomer(taskId), recording, status, 7)
        }.onSuccess { runOnUiThread(it) }.onFailure { runOnUiThread(WorkbenchErrorTask(this, it, 2)) }
    }

    /**
     * Returns every call flag to its idle value and zeroes the chronometer. Callers that restore a
     * draft must call it first, as loadCustomerCard does.
     */
    fun resetCallUi() {
        if (::endButton.isInitialized) {
            endButton.removeCallbacks(ringTimeoutTask)
            endButton.removeCallbacks(autoHangupTask)
        }
        recordingFile = null
        callAttempted = false
        callResult = null
        callConnected = false
        callEnded = false
        callActive = false
        hangingUp = false
        callError = false
        audioRouteButton.visibility = View.GONE
        volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
        keypadOpen = false
        if (::callStatusGroup.isInitialized) {
            callStatusGroup.clearCheck()
        }
        callDurationSeconds = 0L
        chronometer.stop()
        chronometer.base = SystemClock.elapsedRealtime()
        // The idle text depends on whether the line can take calls right now.
        callStatus.text = if (SipClient.isReadyForCalls()) "等待拨号" else "等待线路连接"
        updateSipStatus()
        updateCallButtons()
    }

    fun selectCallScript(index: Int) {
        val scripts = currentTask()?.callScriptTemplates ?: emptyList()
        // The index is clamped to the list. With 3 scripts, index 5 becomes 2; an empty list gives
        // index 0, getOrNull returns null and the placeholder name shows.
        val script = scripts.getOrNull(index.coerceIn(0, (scripts.size - 1).coerceAtLeast(0)))
        callScriptSpinner.setText(script?.name ?: "暂无话术", false)
        val jobNumber = ApiClient.agent?.jobNumber ?: ""
        // The "{0}" placeholder in a script takes the agent's job number, or empty text without an
        // agent.
        callScriptContent.text = script?.content?.replace("{0}", jobNumber) ?: ""
    }

    fun selectSmsTemplate(index: Int) {
        val task = currentTask()
        val templates = task?.smsTemplates ?: emptyList()
        smsTemplateIndex = index
        val template = templates.getOrNull(index)
        // An empty list shows a "no template" title; an index beyond the list shows a numbered
        // fallback such as template 3 for index 2.
        val title = if (templates.isEmpty()) {
            "暂无模板"
        } else {
            template?.displayTitle() ?: "短信模板 ${index + 1}"
        }
        smsTemplateSpinner.setText(title, false)
        // The caller number comes from the claimed line first, then from the task's first
        // provider.
        var phone = ApiClient.sipLine?.callerNumber ?: ""
        if (phone.isBlank()) {
            phone = task?.sipProviders?.firstOrNull()?.callerNumber ?: ""
        }
        // When no caller number is known the phone placeholder is left as it is, so the preview
        // shows it unfilled.
        smsPreview.text = (template?.content ?: "")
            .replace("@var(phone)", if (phone.isBlank()) "@var(phone)" else phone)
    }

    fun currentSipProvider(): SipProvider? {
        // A claimed line counts only when its id is one of this task's providers; a line from
        // another task gives null.
        val line = ApiClient.sipLine ?: return null
        if (taskProviderIds().contains(line.id)) {
            return line
        }
        return null
    }

    fun styleChip(chip: Chip, backgroundColorRes: Int, textColorRes: Int) {
        chip.setChipBackgroundColorResource(backgroundColorRes)
        chip.setTextColor(getColor(textColorRes))
    }

    fun setCallButtonsEnabled(enabled: Boolean) {
        startButton.isEnabled = enabled
        // The end button is always disabled here; only beginCall and the outgoing states in
        // onSipCallState enable it.
        endButton.isEnabled = false
        // The dial pad also needs the agent's dialPadEnabled flag, and SMS needs at least one
        // template.
        keypadButton.isEnabled = enabled && ApiClient.agent?.dialPadEnabled == true
        saveNextButton.isEnabled = enabled
        saveNextButton.text = "领取下一位"
        sendSmsButton.isEnabled = enabled && !currentTask()?.smsTemplates.isNullOrEmpty()
    }

    fun bindViews() {
        // 非回访模式下登记当前任务并启动定时器
        if (!callbackMode) {
            TaskPresence.warningListener = WorkbenchCallbacks(this, 0)
            TaskPresence.taskId = taskId
            TaskPresence.running.set(true)
            val handler = TaskPresence.mainHandler
            val tick = TaskPresence.beat
            handler.removeCallbacks(tick)
            // Restarts the heartbeat with a 25-second delay; the earlier beat is removed first so
            // that two heartbeats never run at once.
            handler.postDelayed(tick, 25000L)
        }
        toolbar = findViewById(R.id.toolbar)
        customerName = findViewById(R.id.customerNameText)
        customerPhone = findViewById(R.id.customerPhoneText)
        sipDot = findViewById(R.id.sipDot)
        sipStatusText = findViewById(R.id.sipStatusText)
        sipRetryButton = findViewById(R.id.sipRetryButton)
        sipRetryButton.setOnClickListener { refreshSipRegistration(true) }
        callStatus = findViewById(R.id.callStatusText)
        chronometer = findViewById(R.id.callChronometer)
        startButton = findViewById(R.id.startCallButton)
        endButton = findViewById(R.id.endCallButton)
        audioRouteButton = findViewById(R.id.audioRouteButton)
        updateAudioRouteLabel()
        keypadButton = findViewById(R.id.openDialPadButton)
        saveNextButton = findViewById(R.id.saveNextButton)
        callStatusLabel = findViewById(R.id.callStatusLabel)
        callStatusGroup = findViewById(R.id.callStatusGroup)
        intentionLabel = findViewById(R.id.intentionLabel)
        intentionGroup = findViewById(R.id.intentionGroup)
        resultTagLabel = findViewById(R.id.resultTagLabel)
        resultTagGroup = findViewById(R.id.resultTagGroup)

        // 结果标签来自任务级配置
        val callTags = currentTask()?.callTags.orEmpty()
        resultTagGroup.removeAllViews()
        val tagEmpty = callTags.isEmpty()
        resultTagLabel.visibility = if (tagEmpty) View.GONE else View.VISIBLE
        resultTagGroup.visibility = if (tagEmpty) View.GONE else View.VISIBLE
        callTags.forEach { tag ->
            val chip = layoutInflater.inflate(R.layout.item_choice_chip, resultTagGroup, false) as Chip
            chip.text = tag.name
            // The chip's tag holds the result tag id; the visible text is only the name.
            chip.tag = tag.id
            resultTagGroup.addView(chip)
        }
        genderGroup = findViewById(R.id.genderGroup)
        callStatusGroup.setOnCheckedStateChangeListener(WorkbenchCallbacks(this, 1))
        noteInput = findViewById(R.id.noteInput)
        smsTemplateSpinner = findViewById(R.id.smsTemplateSpinner)
        smsPreview = findViewById(R.id.smsPreviewText)
        smsStatus = findViewById(R.id.smsStatusText)
        sendSmsButton = findViewById(R.id.sendSmsButton)
        callScriptPanel = findViewById(R.id.callScriptPanel)
        callScriptSpinner = findViewById(R.id.callScriptSpinner)
        callScriptContent = findViewById(R.id.callScriptContentText)
        drawerLayout = findViewById(R.id.drawerLayout)
        customerHistoryContainer = findViewById(R.id.customerHistoryContainer)
        latestHistoryPanel = findViewById(R.id.latestHistoryPanel)
        latestHistoryText = findViewById(R.id.latestHistoryText)
        moreHistoryButton = findViewById(R.id.moreHistoryButton)
        customerTagGroup = findViewById(R.id.customerTagGroup)
        customerGenderIcon = findViewById(R.id.customerGenderIcon)
        customerIntentionTag = findViewById(R.id.customerIntentionTag)
        customerLastCallTag = findViewById(R.id.customerLastCallTag)

        // The back callback and the drawer listener are linked, so back presses can be routed to
        // the drawer.
        val backCallback = DrawerBackCallback(1, drawerLayout)
        onBackPressedDispatcher.addCallback(this, backCallback)
        drawerLayout.addDrawerListener(DrawerListener(0, backCallback))
        val smsTemplates = currentTask()?.smsTemplates ?: emptyList()
        smsTemplateSpinner.setSimpleItems(smsTemplates.map { it.displayTitle() }.toTypedArray())
        smsTemplateSpinner.setOnItemClickListener { _, _, position, _ ->
            selectSmsTemplate(position)
        }
        // Shows the first template at once, or the placeholder when there is none.
        selectSmsTemplate(0)
        sendSmsButton.isEnabled = smsTemplates.isNotEmpty()
        val scripts = currentTask()?.callScriptTemplates ?: emptyList()
        callScriptSpinner.setSimpleItems(scripts.map { it.name }.toTypedArray())
        callScriptSpinner.setOnItemClickListener { _, _, position, _ ->
            selectCallScript(position)
        }
        selectCallScript(0)
        callScriptPanel.visibility = if (scripts.isEmpty()) View.GONE else View.VISIBLE
        // Callback mode hides the result form, the SMS card and save-next, and the back button's
        // label changes to a plain back.
        if (callbackMode) {
            findViewById<View>(R.id.resultCard).visibility = View.GONE
            findViewById<View>(R.id.smsCard).visibility = View.GONE
            saveNextButton.visibility = View.GONE
            findViewById<Button>(R.id.backToTasksButton).text = "返回"
        }
        val identityRequired = isIdentityNoticeRequired()
        val identityNotice = findViewById<TextView>(R.id.identityNotice)
        identityNotice.visibility = if (identityRequired) View.VISIBLE else View.GONE

        toolbar.setNavigationOnClickListener {
            if (drawerLayout.isOpen) {
                drawerLayout.close()
            } else {
                drawerLayout.open()
            }
        }
        setupToolbarMenu(this, toolbar)
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        bindAgentInfo(ApiClient.agent)
        findViewById<TextView>(R.id.drawerVersion).text = "软件版本 " + UpdateManager.displayVersionName(this)
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.drawerFooter), false)

        findViewById<View>(R.id.drawerSettings).setOnClickListener(WorkbenchClickListener(this, 2))
        findViewById<View>(R.id.drawerReferral).setOnClickListener(WorkbenchClickListener(this, 3))
        findViewById<View>(R.id.drawerLogout).setOnClickListener(WorkbenchClickListener(this, 4))
        findViewById<View>(R.id.drawerVersion).setOnClickListener(WorkbenchClickListener(this, 5))
        navigationView.setNavigationItemSelectedListener(NavigationItemListener(this, navigationView, 1))

        PaddingUtils.applySideAndTopPadding(toolbar)
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.bottomBar), true)
        // The navigation view's header is required here; a layout without a header fails at this
        // point.
        val drawerHeader = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)!!
        val headerPaddingTop = drawerHeader.paddingTop
        // The header's top padding is captured before insets are applied and passed to the
        // listener with the header.
        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, InsetPaddingListener(headerPaddingTop, drawerHeader))
        ViewCompat.requestApplyInsets(drawerLayout)

        startButton.setOnClickListener(WorkbenchClickListener(this, 6))
        endButton.setOnClickListener(WorkbenchClickListener(this, 7))
        audioRouteButton.setOnClickListener(WorkbenchClickListener(this, 8))
        keypadButton.setOnClickListener(WorkbenchClickListener(this, 9))
        keypadButton.visibility = if (ApiClient.agent?.dialPadEnabled == true) View.VISIBLE else View.GONE
        sendSmsButton.setOnClickListener(WorkbenchClickListener(this, 10))
        saveNextButton.setOnClickListener(WorkbenchClickListener(this, 11))
        findViewById<View>(R.id.backToTasksButton).setOnClickListener { finish() }
        moreHistoryButton.setOnClickListener(WorkbenchClickListener(this, 13))
        Thread(WorkbenchTask(this, 1)).start()
        RecordingUploadQueue.startUploadWorker(this)
        // SipClient listener and line listener are set before the first registration refresh, so
        // its results reach this screen.
        SipClient.addListener(this)
        ApiClient.sipLineListener = sipListener
        refreshSipRegistration(false)
        if (callbackMode) {
            // A callback customer needs both an id and a phone number; without either the activity
            // shows a toast and finishes before any call can be placed.
            val customerId = intent.getStringExtra("customer_id").orEmpty()
            val name = intent.getStringExtra("customer_name").orEmpty().ifBlank { "客户" }
            val phone = intent.getStringExtra("customer_phone").orEmpty()
            if (customerId.isBlank() || phone.isBlank()) {
                showToast("客户号码缺失，无法拨打")
                finish()
                return
            }
            currentCustomer = Customer(
                customerId, name, phone, null, null, null, null, 0L, true, null, false, null,
                8 or 16 or 32 or 64 or 128 or 512 or 1024 or 2048,
            )
            toolbar.title = "联系客户"
            val trimmedName = name.trim()
            // Only the first character of the name is shown. For example, "Wang Wei" becomes
            // "W**", and a blank name stays blank.
            customerName.text = if (trimmedName.isNotEmpty()) trimmedName.take(1) + "**" else trimmedName
            customerPhone.text = phone.formatPhone()
            customerHistoryContainer.visibility = View.GONE
            latestHistoryPanel.visibility = View.GONE
            customerTagGroup.visibility = View.GONE
            val followEntriesText = intent.getStringExtra("follow_entries").orEmpty()
            val followPanel = findViewById<LinearLayout>(R.id.callbackFollowPanel)
            val followList = findViewById<LinearLayout>(R.id.callbackFollowList).apply { removeAllViews() }
            followPanel.visibility = View.VISIBLE
            // A missing or malformed follow_entries extra parses as an empty array and shows the
            // "no follow-up records" row.
            val followEntries = runCatching { JSONArray(followEntriesText) }.getOrElse { JSONArray() }
            if (followEntries.length() == 0) {
                followList.addView(createInfoText("暂无跟进记录", true))
            } else {
                for (index in 0 until followEntries.length()) {
                    // Entries that are not objects are skipped, yet the index numbering of later
                    // entries keeps counting them.
                    val entry = followEntries.optJSONObject(index) ?: continue
                    // Staff name and formatted time are joined with two spaces; blank parts are
                    // left out, so the header can be empty.
                    val header = listOf(
                        entry.optString("staffName"),
                        entry.optString("createdAt").formatDateTime("M/d HH:mm"),
                    ).filter { it.isNotBlank() }.joinToString("  ")
                    val prefix = buildString {
                        append("跟进 ")
                        append(index + 1)
                        if (header.isNotBlank()) {
                            append("  ")
                            append(header)
                        }
                    }
                    // Tag name and status are joined with a middle dot; when both are empty a "not
                    // filled in" text is shown instead.
                    val result = listOf(
                        entry.optString("tagName").trim(),
                        entry.optString("status").trim(),
                    ).filter { it.isNotEmpty() }.joinToString(" · ").ifBlank { "未填写跟进内容" }
                    followList.addView(
                        LinearLayout(this).apply {
                            orientation = LinearLayout.VERTICAL
                            // Eight density-independent pixels of top padding: on a density of 2.0
                            // that is 16 pixels.
                            setPadding(0, (8 * resources.displayMetrics.density).toInt(), 0, 0)
                            addView(createInfoText(prefix, success = entry.optBoolean("followSuccess")))
                            addView(createInfoText(result, true))
                        },
                    )
                }
            }
            val noteContainer = findViewById<LinearLayout>(R.id.callbackAgentNote).apply { removeAllViews() }
            val completedAt = intent.getStringExtra("completed_at").orEmpty()
                .formatDateTime("M/d HH:mm")
                .ifBlank { "—" }
            noteContainer.addView(
                createInfoText(
                    "客服备注  ${intent.getStringExtra("intention_label").orEmpty().ifBlank { "—" }}  $completedAt",
                ),
            )
            val note = intent.getStringExtra("agent_note").orEmpty().trim()
            noteContainer.addView(createInfoText(note.ifBlank { "未填写备注" }, true))
            val tags = intent.getStringExtra("agent_tags").orEmpty().trim()
            if (tags.isNotEmpty()) noteContainer.addView(createInfoText("标签：$tags", true))
            // resetCallUi runs before the buttons are enabled, and save-next is hidden again after
            // setCallButtonsEnabled changes its text.
            resetCallUi()
            setCallButtonsEnabled(true)
            saveNextButton.visibility = View.GONE
            return
        }
        val task = currentTask()
        if (task == null) {
            showDialog("当前任务已不可用，请返回任务列表")
            return
        }
        // A task that still holds an uncompleted customer shows it directly; otherwise one is
        // claimed from the server.
        val firstPending = task.customers.firstOrNull { !it.completed }
        if (firstPending != null) {
            loadCustomerCard()
        } else {
            fetchNextCustomer()
        }
        Thread(WorkbenchTask(this, 2)).start()
        Thread(WorkbenchTask(this, 3)).start()
    }

    fun loadCustomerCard() {
        if (isDestroyed || isFinishing || dialogShown) return
        val task = currentTask()
        if (task == null) {
            showDialog("当前任务已不可用，请返回任务列表")
            return
        }
        // The customer is always the first uncompleted entry in the task's list, so marking a
        // customer completed moves the card to the next one.
        currentCustomer = task.customers.firstOrNull { !it.completed }
        toolbar.title = task.name
        val customer = currentCustomer
        // With no customer left, the card shows the empty state and every call button is disabled.
        if (customer == null) {
            val reason = queueEmptyReason
            customerName.text = if (reason == null) "任务已全部完成" else "暂时没有可领取的客户"
            customerPhone.text = "—"
            callStatus.text = reason ?: "没有待处理客户"
            customerHistoryContainer.visibility = View.GONE
            latestHistoryPanel.visibility = View.GONE
            customerTagGroup.visibility = View.GONE
            setCallButtonsEnabled(false)
            return
        }
        val history = customer.history
        val trimmedName = customer.name.trim()
        customerName.text = if (trimmedName.isNotEmpty()) trimmedName.take(1) + "**" else trimmedName
        customerPhone.text = customer.phone.formatPhone()
        customerTagGroup.visibility = View.VISIBLE
        customerGenderIcon.setImageResource(
            when (customer.gender) {
                Gender.UNKNOWN -> R.drawable.ic_gender_unknown
                Gender.MALE -> R.drawable.ic_gender_male
                Gender.FEMALE -> R.drawable.ic_gender_female
            },
        )
        customerGenderIcon.contentDescription = "客户性别：${customer.gender.label}"
        // The first history entry drives the intention chip; a customer with no history shows "no
        // intention" in brand colours.
        val lastHistory = history.firstOrNull()
        customerIntentionTag.text = lastHistory?.intention?.label ?: "暂无意向"
        when (lastHistory?.intention) {
            IntentLevel.INTERESTED -> styleChip(customerIntentionTag, R.color.success_container, R.color.success)
            IntentLevel.MEDIUM -> styleChip(customerIntentionTag, R.color.warning_container, R.color.warning)
            IntentLevel.NOT_INTERESTED -> styleChip(customerIntentionTag, R.color.danger_container, R.color.danger)
            null -> styleChip(customerIntentionTag, R.color.brand_container, R.color.on_brand_container)
        }
        val lastConnected = history.firstOrNull { it.connected }
        // The first connected history entry gives the last-call chip. A duration of 125 seconds
        // formats as 2分05秒.
        customerLastCallTag.text = lastConnected?.let {
            "${it.followedUpAt} · " + "%d分%02d秒".format(
                it.callDurationSeconds / 60,
                it.callDurationSeconds % 60,
            )
        } ?: "暂无接通记录"
        if (lastConnected != null) {
            styleChip(customerLastCallTag, R.color.success_container, R.color.success)
        } else {
            styleChip(customerLastCallTag, R.color.brand_container, R.color.on_brand_container)
        }
        customerHistoryContainer.removeAllViews()
        customerHistoryContainer.visibility = View.GONE
        moreHistoryButton.text = "更多记录 ›"
        val latestHistory = history.firstOrNull()
        // The first history entry is shown as a summary, and the button appears only when earlier
        // entries exist.
        latestHistoryPanel.visibility = if (latestHistory == null) View.GONE else View.VISIBLE
        latestHistory?.let { record ->
            latestHistoryText.text = buildString {
                append(record.taskName)
                append(" · ${record.intention.label} · ")
                append(if (record.connected) "已接通" else "未接通")
                if (record.note.isNotBlank()) {
                    append("\n备注：${record.note}")
                }
            }
        }
        moreHistoryButton.visibility = if (history.size > 1) View.VISIBLE else View.GONE
        // The remaining entries fill a container that starts hidden, numbered from 1 after the
        // summary entry.
        history.drop(1).forEachIndexed { index, record ->
            customerHistoryContainer.addView(
                TextView(this).apply {
                    setPadding(0, (9 * resources.displayMetrics.density).toInt(), 0, 0)
                    setTextColor(getColor(R.color.white))
                    alpha = 0.92F
                    textSize = 12F
                    setLineSpacing(0f, 1.15f)
                    text = buildString {
                        append("更早跟进 ${index + 1}\n")
                        append("${record.taskName}\n")
                        append("${record.followedUpAt} · ${record.agentName}\n")
                        append("性别：${record.gender.label}    意向：${record.intention.label}\n")
                        append(if (record.connected) "已接通" else "未接通")
                        append(" · 通话 " + "%d分%02d秒".format(record.callDurationSeconds / 60, record.callDurationSeconds % 60))
                        if (record.note.isNotBlank()) {
                            append("\n备注：")
                            append(record.note)
                        }
                    }
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        // Every row after the first in the container gets a 4 dp top margin.
                        if (index > 0) topMargin = (4 * resources.displayMetrics.density).toInt()
                    }
                },
            )
        }
        // The form is cleared for the new customer before the status listeners recompute which
        // controls are enabled.
        intentionGroup.clearChecked()
        for (i in 0 until resultTagGroup.childCount) {
            (resultTagGroup.getChildAt(i) as? Chip)?.isChecked = false
        }
        // Preselects the gender the customer already has.
        genderGroup.check(genderButtonIds[customer.gender.ordinal])
        callStatusGroup.clearCheck()
        updateIntentionControls()
        noteInput.setText("")
        smsStatus.visibility = View.GONE
        // Order matters: the reset and the enabling come first, then restoreCallDraft may lock the
        // buttons again for a call that already ended.
        resetCallUi()
        setCallButtonsEnabled(true)
        restoreCallDraft(customer)
    }

    fun showSmsStatus(colorRes: Int, message: String) {
        smsStatus.text = message
        smsStatus.setTextColor(getColor(colorRes))
        smsStatus.visibility = View.VISIBLE
    }

    /**
     * Ids of the task's SIP providers, or an empty set when the task is gone, so a missing task
     * rejects every line.
     */
    fun taskProviderIds(): Set<String> =
        currentTask()?.sipProviders?.map { it.id }?.toSet() ?: emptySet()

    fun callEndMessage(message: String, failed: Boolean): String {
        // Dial-pad calls get their own fixed messages; a failure message wins over the other-party
        // and hanging-up cases.
        if (keypadOpen) {
            if (failed) return "拨号盘呼叫失败"
            if (message.contains("对方")) return "拨号盘对方已挂断"
            if (hangingUp) return "拨号盘已挂断"
            return "拨号盘通话已结束"
        }
        if (failed) {
            // A failure without a recorded result is classified from the message text alone.
            return "呼叫失败：" + (callResult ?: classifySipFailure(null, message)).label
        }
        if (!callConnected) {
            return "未接通：" + (callResult?.label ?: "未知原因")
        }
        // A message that mentions the other party is reported as a remote hang-up; every other
        // connected end is a plain end.
        if (message.contains("对方")) return "对方已挂断"
        return "通话已结束"
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun updateIntentionControls() {
        val status = callStatusByChipId[callStatusGroup.checkedChipId]
        // Only a status whose allowsFollowUp returns true enables intention, tags and gender; no
        // checked chip counts as disabled.
        val enabled = status?.allowsFollowUp() == true
        intentionLabel.alpha = if (enabled) 1.0F else 0.45F
        resultTagLabel.alpha = if (enabled) 1.0F else 0.45F
        for (i in 0 until resultTagGroup.childCount) {
            val child = resultTagGroup.getChildAt(i)
            child.isEnabled = enabled
            // When the controls are disabled their chips and the intention choice are cleared, so
            // a non-follow-up status cannot carry tags.
            if (!enabled && child is Chip) {
                child.isChecked = false
            }
        }
        listOf(R.id.intentionInterested, R.id.intentionMedium, R.id.intentionNone).forEach {
            findViewById<View>(it).isEnabled = enabled
        }
        listOf(R.id.genderUnknown, R.id.genderMale, R.id.genderFemale).forEach {
            findViewById<View>(it).isEnabled = enabled
        }
        if (!enabled) {
            intentionGroup.clearChecked()
        }
    }

    fun restoreCallDraft(customer: Customer) {
        // A draft counts only for this task and this customer; any other draft is ignored.
        val draft = CallDraftStore.loadDraft(this)?.takeIf {
            it.taskId == taskId && it.customerId == customer.id
        }
        // The server already holds call data for a customer that is not completed: it was dialed,
        // has a connection flag, a duration or a status.
        val persistedDone = !customer.completed && (
            customer.dialed ||
                customer.connected != null ||
                customer.callDurationSeconds > 0L ||
                !customer.callStatus.isNullOrBlank()
            )
        // Without server data and without an attempted draft there is no call to restore, and the
        // card stays idle.
        if (!persistedDone && (draft == null || !draft.attempted)) return

        callAttempted = true
        callEnded = true
        callConnected = draft?.connected ?: (customer.connected == true)
        // A positive stored duration wins. Otherwise an unfinished connected draft counts from
        // connectedAt to now, for example 45 s if it connected 45 s ago, and anything else falls
        // back to the server value.
        callDurationSeconds = draft?.durationSeconds
            ?.takeIf { it > 0L }
            ?: draft?.let { current ->
                if (current.connected && current.connectedAt > 0L && !current.finished)
                    ((System.currentTimeMillis() - current.connectedAt) / 1000).coerceAtLeast(0)
                else customer.callDurationSeconds
            }
            ?: customer.callDurationSeconds
        draft?.outcome?.let {
            // Only the outcome code is stored in the draft, so it also serves as the label.
            callResult = CallFailure(it, it, draft.sipReason, draft.sipCode, draft.sipPhrase)
        }
        // The recording is restored only if the file still exists.
        draft?.recordingPath
            ?.takeIf { it.isNotBlank() }
            ?.let(::File)
            ?.takeIf { it.isFile }
            ?.let { recordingFile = it }
        val storedStatus = draft?.callStatus ?: customer.callStatus
        // An unknown or missing status id falls back to the status derived from the outcome.
        val status = CallStatusOption.entries.firstOrNull { it.id == storedStatus }
            ?: CallStatusOption.fromOutcome(draft?.outcome, callConnected)
        selectCallStatus(status)
        chronometer.stop()
        // The base is backdated so the stopped chronometer shows the restored length; for example,
        // 95 s shows 01:35.
        chronometer.base = SystemClock.elapsedRealtime() - callDurationSeconds * 1000
        saveNextButton.text = "提交沟通结果并领取下一位"
        callStatus.text = if (callConnected) "上次通话已结束，请提交结果" else "上次未接通，请提交结果"
        updateCallButtons()
    }

    fun updateCallButtons() {
        // A customer call that has ended locks the start button until save-next moves to the next
        // customer.
        val callLocked = callAttempted && callEnded
        startButton.isEnabled = currentCustomer != null && !callLocked
        endButton.isEnabled = false
        // The dial pad opens only when the agent allows it, no call is active, and no customer
        // call is in progress.
        keypadButton.isEnabled = ApiClient.agent?.dialPadEnabled == true &&
            !callActive &&
            (!callAttempted || callEnded)
    }

    override fun onSipCallState(call: CallSnapshot, message: String) {
        val state = call.state
        Log.i(
            "CallUi",
            "sip $state session=$callActive keypad=$keypadOpen hangingUp=$hangingUp " +
                "connected=$callConnected msg=$message ${SipClient.snapshot()}",
        )
        // Events for any other call are dropped, so stale callbacks cannot change this UI.
        if (!SipClient.isTrackedCall(call.id)) {
            Log.i("CallUi", "ignore other call $state")
            return
        }
        // After a call has ended, only live states can wake the screen; terminal repeats are
        // ignored.
        if (!callActive) {
            val liveStates = setOf(
                CallState.OutgoingInit,
                CallState.OutgoingProgress,
                CallState.OutgoingRinging,
                CallState.OutgoingEarlyMedia,
                CallState.Connected,
                CallState.StreamsRunning,
                CallState.Paused,
                CallState.PausedByRemote,
            )
            if (!liveStates.contains(state)) return
        }
        // Default text for connected states, swapped for the dial-pad variant below.
        var statusText = "通话中"
        when (state) {
            // Each outgoing state re-marks the call as active and keeps the end button enabled
            // unless a hang-up is already under way.
            CallState.OutgoingInit -> {
                callActive = true
                startButton.isEnabled = false
                endButton.isEnabled = !hangingUp
                if (!hangingUp) {
                    callStatus.text = if (keypadOpen) "拨号盘正在拨打…" else "正在拨打…"
                }
            }
            CallState.OutgoingProgress -> {
                callActive = true
                startButton.isEnabled = false
                endButton.isEnabled = !hangingUp
                if (!hangingUp) {
                    callStatus.text = if (keypadOpen) "拨号盘正在呼叫…" else "正在呼叫…"
                }
            }
            CallState.OutgoingRinging, CallState.OutgoingEarlyMedia -> {
                callActive = true
                startButton.isEnabled = false
                endButton.isEnabled = !hangingUp
                if (!hangingUp) {
                    callStatus.text = if (keypadOpen) "拨号盘对方振铃…" else "对方振铃…"
                }
            }
            CallState.Connected, CallState.StreamsRunning -> {
                endButton.removeCallbacks(autoHangupTask)
                // A connected state arrived after an earlier terminal event had already ended or
                // deactivated the UI. The session is revived. If the call had connected before,
                // the chronometer restarts from the original callStartedAt, so the connect time is
                // kept. A dial-pad call leaves callEnded to the customer's finished call.
                if ((callEnded && !keypadOpen) || !callActive) {
                    Log.w("CallUi", "resume live call after false terminal")
                    callEnded = false
                    hangingUp = false
                    callActive = true
                    callError = false
                    if (callConnected) {
                        val startedAt = callStartedAt
                        if (startedAt > 0L) {
                            chronometer.base = startedAt
                            chronometer.start()
                        }
                    }
                    ensureVoiceCallVolume()
                }
                callActive = true
                startButton.isEnabled = false
                endButton.isEnabled = !hangingUp
                if (!hangingUp) {
                    if (keypadOpen) {
                        statusText = "拨号盘通话中"
                    }
                    // A customer call that is not ended, or any dial-pad call, starts the clock on
                    // its first connect and saves a draft with the live duration.
                    if (keypadOpen || !callEnded) {
                        if (!callConnected) {
                            callConnected = true
                            callStartedAt = SystemClock.elapsedRealtime()
                            chronometer.base = callStartedAt
                            chronometer.start()
                        }
                        callStatus.text = statusText
                        audioRouteButton.visibility = View.VISIBLE
                        updateAudioRouteLabel()
                        saveNextButton.text = "提交沟通结果并领取下一位"
                        saveCallDraft(false)
                    }
                }
            }
            // Paused and updating states keep the call active and cancel the automatic hang-up;
            // the status text changes only for a call that already connected.
            CallState.Pausing, CallState.Paused, CallState.Resuming, CallState.Referred,
            CallState.PausedByRemote, CallState.UpdatedByRemote, CallState.Updating,
            CallState.EarlyUpdatedByRemote, CallState.EarlyUpdating -> {
                callActive = true
                endButton.removeCallbacks(autoHangupTask)
                if (!hangingUp && callConnected) {
                    callStatus.text = if (keypadOpen) "拨号盘通话中" else statusText
                }
            }
            CallState.Error, CallState.End -> {
                // Only errors of customer calls are classified; a dial-pad error just sets
                // callError.
                if (state == CallState.Error) {
                    callError = true
                    if (!keypadOpen) {
                        callResult = classifySipFailure(call, message)
                    }
                }
                // SIP still reports a live call, so this end is not trusted and the UI keeps the
                // call.
                if (SipClient.hasLiveSipCall()) {
                    Log.w("CallUi", "keep UI, $state but sip still in call ${SipClient.snapshot()}")
                    return
                }
                handleCallEnded(callEndMessage(message, callError), callError)
            }
            CallState.Released -> {
                if (SipClient.hasLiveSipCall()) {
                    Log.w("CallUi", "keep UI after Released, sip still live ${SipClient.snapshot()}")
                    return
                }
                // Released ends the UI only if no earlier End or Error has already finished it.
                if (callActive) {
                    handleCallEnded(callEndMessage(message, callError), callError)
                }
            }
            else -> {
                // Other states show their message only during an active call that is not hanging
                // up.
                if (message.isNotBlank() && !hangingUp && callActive) {
                    callStatus.text = message
                }
            }
        }
    }

    /**
     * Starts the UI side of a call. A dial-pad call keeps the customer's callEnded, callAttempted,
     * callResult and duration, so an ended customer call stays locked behind the dial-pad call.
     */
    fun beginCall(viaKeypad: Boolean) {
        keypadOpen = viaKeypad
        callActive = true
        hangingUp = false
        callError = false
        callEnded = if (viaKeypad) callEnded else false
        callConnected = false
        if (!viaKeypad) {
            callAttempted = true
            callResult = null
        }
        callStartedAt = 0L
        if (!viaKeypad) {
            callDurationSeconds = 0L
        }
        chronometer.stop()
        // The chronometer is zeroed but not started; it only starts on Connected.
        chronometer.base = SystemClock.elapsedRealtime()
        startButton.isEnabled = false
        endButton.isEnabled = true
        keypadButton.isEnabled = false
        callStatus.text = if (viaKeypad) "拨号盘正在拨打…" else "正在拨打…"
        ensureVoiceCallVolume()
        // A customer call writes an attempted draft at once, so a crash while dialing still
        // restores the customer as attempted.
        if (!viaKeypad && !callbackMode) {
            saveCallDraft(false)
        }
    }

    fun bindAgentInfo(agent: Agent?) {
        // Returns quietly when the navigation view or its header is absent; a null agent fills the
        // header with default labels.
        val navigationView = findViewById<NavigationView>(R.id.navigationView) ?: return
        val header = navigationView.getHeaderView(0) ?: return
        header.findViewById<TextView>(R.id.drawerAgentText).text = agent?.name ?: "客服账号"
        header.findViewById<TextView>(R.id.drawerJobText).text = agent?.let { "工号 " + it.jobNumber } ?: ""
        header.findViewById<TextView>(R.id.drawerGroupText).text = agent?.groupName ?: ""
        bindAgentHeader(header, agent)
    }
}
