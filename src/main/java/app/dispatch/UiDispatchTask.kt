/*
 * Holds a type code plus two untyped values, and on run casts them to the types that code expects
 * and performs one action. The actions are rendering lists and cards into activity layouts,
 * showing error toasts, making blocking API calls, running a presence heartbeat, updating the SIP
 * network state and starting an APK install. Codes that call ApiClient or decode images do their
 * work on the calling thread and pass results back through runOnUiThread or
 * TaskPresence.mainHandler. Codes that touch views have to run on the UI thread. Codes chain into
 * each other: 11 hands failures to 9, 20 posts 21 and reposts itself, and 4 and 6 post UiTask or
 * ThreeArgTask. If the values do not match the code, the cast fails with a ClassCastException.
 */
package app.dispatch

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Network
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView

import com.garletra.khb.BonusActivity
import com.garletra.khb.IntentCustomersActivity
import com.garletra.khb.MainActivity
import com.garletra.khb.NoticesActivity
import com.garletra.khb.ProfileActivity
import com.garletra.khb.R
import com.garletra.khb.ReferralActivity
import com.garletra.khb.RegisterActivity
import com.garletra.khb.ScriptDrillActivity
import com.garletra.khb.SipApplication
import com.garletra.khb.SipClient
import com.garletra.khb.StatisticsActivity
import com.garletra.khb.TaskGrowthActivity
import com.garletra.khb.WorkbenchActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView

import app.ui.ActionClickListener
import app.ui.ACTION_OPEN_NOTICE
import app.ui.TaskPresence
import app.ui.AvatarTask
import app.ui.BaseActivity
import app.ui.RefreshState
import app.ui.UiTask

import app.api.AgentNotice
import app.api.ApiClient
import app.api.AgentPerformance
import app.api.CustomerClaim
import app.api.Customer
import app.api.IntentCustomer
import app.api.ReferralPage
import app.api.BonusSnapshot
import app.api.StateFailureException
import app.api.TaskRateReport
import app.api.UpdateManager

import app.result.ResultHelper

import app.support.ImageUtil
import app.support.PhoneMasker
import app.support.TagBinder
import app.support.TextUtil
import app.support.TimeFormatter
import app.support.ClaimQueueText

import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.max

import org.json.JSONObject

/**
 * The meaning of first and second depends entirely on type. Any code not listed below, including
 * negative ones, falls to the else branch, which treats first as a BaseActivity and second as the
 * downloaded File.
 */
class UiDispatchTask(
    private val first: Any,
    private val type: Int,
    private val second: Any?,
) : Runnable {
    override fun run() {
        when (type) {
            // Runs the queued task, then moves on to the next one even if it failed.
            0 -> (first as SerialExecutor).let { executor ->
                val task = second as Runnable
                try {
                    task.run()
                } finally {
                    // The finally block advances the executor's queue even when the task throws,
                    // so one failing task cannot stall later ones. The exception still propagates
                    // to whoever called run.
                    executor.scheduleNext()
                }
            }
            // Binds the snapshot straight into views, so this code has to be dispatched on the UI
            // thread.
            1 -> (first as BonusActivity).bindBonusData(second as BonusSnapshot)
            2 -> (first as BonusActivity).let { activity ->
                val error = second as Throwable
                // StateFailureException is never toasted, and neither is any error once the
                // activity is finishing. A null message falls back to a fixed text.
                if (error !is StateFailureException && !activity.isFinishing) {
                    Toast.makeText(activity, error.message ?: "请求失败", Toast.LENGTH_LONG).show()
                }
                // An empty snapshot is bound even after a failure, so the bonus screen resets to
                // an empty list and zero totals instead of keeping stale data.
                activity.bindBonusData(BonusSnapshot(emptyList<Any>(), 0, 0))
            }
            // Used to deliver a decoded bitmap to an ImageView on the UI thread.
            3 -> (first as ImageView).setImageBitmap(second as Bitmap)
            4 -> (first as IntentCustomersActivity).let { activity ->
                val customer = second as IntentCustomer
                // The API call runs on whatever thread runs this task. Success goes to UiTask code
                // 0 and failure to ThreeArgTask code 5, both on the UI thread.
                runCatching { ApiClient.instance.urgeCustomer(customer.callRecordId) }
                    .onSuccess { seconds -> activity.runOnUiThread(UiTask(activity, customer, seconds, 0)) }
                    .exceptionOrNull()
                    ?.let { error -> activity.runOnUiThread(ThreeArgTask(activity, customer, error, 5)) }
            }
            // Same toast-with-fallback pattern as the other error codes, but it has no
            // StateFailureException or finishing check.
            5 -> Toast.makeText(first as MainActivity, (second as Throwable).message ?: "验证码加载失败", Toast.LENGTH_LONG).show()
            6 -> (first as Activity).let { activity ->
                val toolbar = second as MaterialToolbar
                // Any failure of getNotifications yields 0 unread. ApiClient.notifications is only
                // replaced on success because also runs only after the call returns.
                val unread = runCatching {
                    ApiClient.instance.getNotifications().also { ApiClient.notifications = it }.count { !it.read }
                }.getOrDefault(0)
                // The unread count and toolbar go to UiTask code 3 on the UI thread. Only the
                // network call runs on the current thread.
                activity.runOnUiThread(UiTask(activity, toolbar, unread, 3))
            }
            7 -> (first as NoticesActivity).let { activity ->
                @Suppress("UNCHECKED_CAST")
                val items = second as List<AgentNotice>
                val container = activity.findViewById<LinearLayout>(R.id.noticeList)
                // Clearing first makes each render replace the previous cards instead of appending
                // duplicates.
                container.removeAllViews()
                if (items.isEmpty()) {
                    container.addView(TextView(activity).apply {
                        text = "暂无通知"
                        setTextColor(activity.getColor(R.color.text_secondary))
                        textSize = 14f
                        gravity = Gravity.CENTER
                        // This padding is in raw pixels, unlike the card spacing below, which is
                        // scaled by density.
                        setPadding(8, 64, 8, 8)
                    })
                } else {
                    items.forEach { notice ->
                        val density = activity.resources.displayMetrics.density
                        val horizontal = (14 * density).toInt()
                        val vertical = (12 * density).toInt()
                        val unread = !notice.read
                        val card = MaterialCardView(activity, null)
                        card.setContentPadding(horizontal, vertical, horizontal, vertical)
                        card.cardElevation = 0f
                        card.radius = 16 * density
                        card.setCardBackgroundColor(activity.getColor(if (unread) R.color.brand_container else R.color.surface_variant))
                        card.setStrokeColor(activity.getColor(if (unread) R.color.brand_primary else R.color.outline))
                        // Unread cards get a 2 dp border and read cards 1 dp. coerceAtLeast keeps
                        // at least 1 px, so at density 0.75 the 1 dp border truncates to 0 and is
                        // raised to 1.
                        card.strokeWidth = (if (unread) 2 * density else 1 * density).toInt().coerceAtLeast(1)
                        // Clickable and focusable let the card receive the click listener set
                        // below.
                        card.isClickable = true
                        card.isFocusable = true

                        val body = LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        val header = LinearLayout(activity).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                        }
                        val title = TextView(activity).apply {
                            text = notice.title
                            textSize = 16f
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                            setTextColor(activity.getColor(if (unread) R.color.text_primary else R.color.text_secondary))
                            setTypeface(typeface, if (unread) Typeface.BOLD else Typeface.NORMAL)
                        }
                        val titleRow = LinearLayout(activity).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                            // Weight 1 gives the title the spare width, so it
                            // ellipsizes before the type badge is pushed out.
                            addView(title, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 1f))
                        }
                        val badgeHorizontal = (8 * density).toInt()
                        val badgeVertical = (2 * density).toInt()
                        // The badge only gets size, bold style and padding here. Its content comes
                        // from TagBinder.bind with the notice's tag.
                        val tag = TextView(activity).apply {
                            textSize = 11f
                            setTypeface(typeface, Typeface.BOLD)
                            setPadding(badgeHorizontal, badgeVertical, badgeHorizontal, badgeVertical)
                        }
                        TagBinder.bind(tag, notice.tag)
                        // Using the badge's horizontal padding as the start margin separates the
                        // badge from the title.
                        titleRow.addView(tag, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginStart = badgeHorizontal })
                        header.addView(titleRow, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

                        // Plain-text preview of the HTML body, collapsed to a single line.
                        val summary = TextView(activity).apply {
                            // fromHtml strips markup, and the regex turns every whitespace run,
                            // including newlines, into one space. A body of two paragraphs "A" and
                            // "B" previews as "A B".
                            text = HtmlCompat.fromHtml(notice.body, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
                                .replace(Regex("\\s+"), " ")
                                .trim()
                            textSize = 13f
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                            setTextColor(activity.getColor(if (unread) R.color.text_secondary else R.color.text_tertiary))
                            setPadding(0, (6 * density).toInt(), 0, 0)
                        }
                        val time = TextView(activity).apply {
                            // The raw createdAt value is passed unchanged to TimeFormatter.
                            text = TimeFormatter.format(notice.createdAt)
                            textSize = 12f
                            setTextColor(activity.getColor(R.color.text_tertiary))
                            setPadding(0, (4 * density).toInt(), 0, 0)
                        }
                        body.addView(header)
                        body.addView(summary)
                        body.addView(time)
                        card.addView(body, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                        // The gap between cards reuses the vertical content padding value.
                        card.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = vertical }
                        // Tapping a card hands the notice to ActionClickListener with
                        // ACTION_OPEN_NOTICE.
                        card.setOnClickListener(ActionClickListener(activity, notice, ACTION_OPEN_NOTICE))
                        container.addView(card)
                    }
                }
            }
            8 -> (first as NoticesActivity).let { activity ->
                val error = second as Throwable
                // Unlike code 2, nothing is re-rendered after an error, so any list already shown
                // stays in place.
                if (error !is StateFailureException && !activity.isFinishing) {
                    Toast.makeText(activity, error.message ?: "请求失败", Toast.LENGTH_LONG).show()
                }
            }
            // Receives the failures that code 11 posts from the avatar pipeline.
            9 -> (first as ProfileActivity).let { activity ->
                Toast.makeText(activity, (second as Throwable).message ?: "头像上传失败", Toast.LENGTH_LONG).show()
            }
            // Runs after a successful profile save. It re-enables the button, clears the edit
            // flag, locks the email field against focus again, and reloads the profile.
            10 -> (first as Button).let { button ->
                val activity = second as ProfileActivity
                button.isEnabled = true
                activity.emailEdited = false
                activity.findViewById<EditText>(R.id.emailInput).apply {
                    isFocusable = false
                    isFocusableInTouchMode = false
                    clearFocus()
                }
                activity.loadProfile()
                Toast.makeText(activity, "已保存", Toast.LENGTH_LONG).show()
            }
            11 -> (first as ProfileActivity).let { activity ->
                val uri = second as Uri
                // Reads, decodes, shrinks, compresses and uploads on the calling thread. Only the
                // final bitmap or the error is posted to the UI thread.
                runCatching {
                    // A null stream or an undecodable image throws inside runCatching, so the
                    // message reaches code 9 as a toast.
                    val stream = activity.contentResolver.openInputStream(uri) ?: throw IllegalStateException("无法读取图片")
                    val bytes = stream.use { it.readBytes() }
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IllegalStateException("无法识别图片")
                    var resized = ImageUtil.normalize(bitmap)
                    val longEdge = max(resized.width, resized.height)
                    // Caps the long edge at 512 px while keeping the aspect ratio. For example,
                    // 2000×1500 gives a scale of 0.256 and a size of 512×384.
                    if (longEdge > 512) {
                        val scale = 512f / longEdge
                        resized = Bitmap.createScaledBitmap(
                            resized,
                            (resized.width * scale).toInt(),
                            (resized.height * scale).toInt(),
                            true,
                        )
                    }
                    val size = ByteArrayOutputStream()
                    // JPEG quality drops by 10 per attempt: 85, 75, 65, 55 and 45. The loop stops
                    // at the first result of 512 KB or less, or after the attempt at 45, when
                    // quality becomes 35 and fails the quality >= 40 test.
                    var quality = 85
                    do {
                        size.reset()
                        resized.compress(Bitmap.CompressFormat.JPEG, quality, size)
                        quality -= 10
                    } while (size.size() > 512 * 1024 && quality >= 40)
                    // If even quality 45 exceeds 512 KB, the avatar is rejected with an error
                    // instead of being uploaded.
                    if (size.size() > 512 * 1024) throw IllegalStateException("图片压缩后仍超过 512KB")
                    ApiClient.instance.uploadAvatar(size.toByteArray())
                    // The same compressed bytes that were uploaded are returned, so the avatar
                    // shown locally matches what the server received.
                    size.toByteArray()
                }.onSuccess { avatar ->
                    val bitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.size)
                    // The bytes are decoded again into a bitmap, and AvatarTask shows it on the UI
                    // thread.
                    activity.runOnUiThread(AvatarTask(bitmap, activity))
                }.onFailure { error -> activity.runOnUiThread(UiDispatchTask(activity, 9, error)) }
            }
            12 -> (first as ReferralActivity).let { activity ->
                val page = second as ReferralPage
                // referralCode holds the share text rather than the bare code, and is empty when
                // the page has no code.
                activity.referralCode = if (page.referralCode.isBlank()) "" else page.shareText
                activity.findViewById<TextView>(R.id.referralCodeText).text = page.referralCode.ifBlank { "未加入推荐计划" }

                val container = activity.findViewById<LinearLayout>(R.id.rewardRules)
                container.removeAllViews()
                val rules = page.rules.mapNotNull { rule ->
                    val cents = rule.amountCents
                    // Whole amounts drop the decimals and fractional ones lose trailing zeros. For
                    // example, 500 cents gives "5", 150 gives "1.5" and 105 gives "1.05".
                    val amount = if (cents % 100 == 0) {
                        (cents / 100).toString()
                    } else {
                        String.format("%.2f", cents / 100.0).trimEnd('0').trimEnd('.')
                    }
                    val calls = rule.callCount
                    // Rules whose kind is neither AFTER nor EVERY become null and are dropped by
                    // mapNotNull. If every rule is dropped, the placeholder text is shown.
                    when (rule.kind) {
                        "AFTER" -> "被推荐人有效通话达到 $calls 通后，你获得 $amount 元"
                        "EVERY" -> "被推荐人每满 $calls 通有效通话，你获得 $amount 元"
                        else -> null
                    }
                }
                // All rules go into a single TextView, one per line.
                container.addView(TextView(activity).apply {
                    text = if (rules.isEmpty()) "暂未设置推荐奖励" else rules.joinToString("\n")
                    setTextColor(activity.getColor(if (rules.isEmpty()) R.color.text_tertiary else R.color.text_primary))
                    textSize = 15f
                    setLineSpacing(8f, 1f)
                })

                activity.findViewById<LinearLayout>(R.id.referralList).apply {
                    removeAllViews()
                    if (page.referrals.isEmpty()) {
                        addView(TextView(activity).apply {
                            text = "还没有人通过你的推荐码注册"
                            setTextColor(activity.getColor(R.color.text_tertiary))
                            textSize = 14f
                        })
                        // return@apply leaves only this apply block, which skips the referral loop
                        // when the list is empty.
                        return@apply
                    }
                    page.referrals.forEach { referral ->
                        addView(LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            setBackgroundResource(R.drawable.bg_surface_card)
                            // Padding and margin here are raw pixels, not density-scaled.
                            setPadding(36, 32, 36, 32)
                            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = 20 }
                            addView(TextView(activity).apply {
                                text = referral.name
                                setTextColor(activity.getColor(R.color.text_primary))
                                textSize = 16f
                            })
                            addView(TextView(activity).apply {
                                // Rewards always show two decimals, so 250 cents prints as "2.50",
                                // unlike the trimmed rule amounts above.
                                text = "工号 ${referral.jobNumber} · 您获益 ${"%.2f".format(referral.rewardCents / 100.0)} 元"
                                setTextColor(activity.getColor(R.color.text_secondary))
                                textSize = 13f
                                setPadding(0, 8, 0, 0)
                            })
                        })
                    }
                }
            }
            13 -> (first as ReferralActivity).let { activity ->
                Toast.makeText(activity, (second as Throwable).message ?: "加载失败", Toast.LENGTH_LONG).show()
            }
            14 -> (first as RegisterActivity).let { activity ->
                Toast.makeText(activity, (second as Throwable).message ?: "验证码加载失败", Toast.LENGTH_LONG).show()
            }
            15 -> (first as ScriptDrillActivity).let { activity ->
                if (activity.recording && !activity.isFinishing) activity.animatePulse(second as View, 0L)
            }
            // Passes the message string straight to forceLogout.
            16 -> (first as SipApplication).forceLogout(second as String)
            17 -> (first as Network).let { network ->
                @Suppress("UNCHECKED_CAST")
                val dns = second as Array<String>
                // contentEquals compares the DNS arrays element by element, so an equal but newly
                // allocated array does not count as a change.
                val changed = SipClient.network != network || !SipClient.dns.contentEquals(dns)
                // The new network and DNS are stored even when the client is not ready, so a later
                // start sees current values.
                SipClient.network = network
                SipClient.dns = dns
                if (changed && SipClient.ready) {
                    // The pending flag records whether a live SIP call exists. updateNetwork then
                    // receives its negation, so with a live call it is called with false.
                    SipClient.networkResetPending = SipClient.hasLiveSipCall()
                    SipClient.updateNetwork(!SipClient.networkResetPending)
                }
            }
            18 -> (first as StatisticsActivity).let { activity ->
                if (!activity.isDestroyed) {
                    @Suppress("UNCHECKED_CAST")
                    val result = second
                    (result as? TaskRateReport)?.let { report ->
                        val container = activity.findViewById<LinearLayout>(R.id.rateContainer)
                        container.removeAllViews()
                        if (report.items.isEmpty()) {
                            container.addView(TextView(activity).apply {
                                text = "暂无任务"
                                setTextColor(activity.getColor(R.color.text_secondary))
                                textSize = 14f
                            })
                        } else {
                            val inflater = LayoutInflater.from(activity)
                            report.items.forEach { item ->
                                if (report.items.size > 1) {
                                    container.addView(TextView(activity).apply {
                                        text = item.taskName
                                        setTextColor(activity.getColor(R.color.text_primary))
                                        textSize = 16f
                                        setPadding(0, activity.dpToPx(12), 0, activity.dpToPx(8))
                                    })
                                }
                                val row = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
                                // The two rate cards split the row equally by weight 1, with 5 dp
                                // on each inner side for a 10 dp gap.
                                row.addView(
                                    activity.createRateCard(inflater, row, "意向率", item.intentionRate, item.averageIntentionRate),
                                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginEnd = activity.dpToPx(5) },
                                )
                                row.addView(
                                    activity.createRateCard(inflater, row, "接通率", item.connectRate, item.averageConnectRate),
                                    LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { marginStart = activity.dpToPx(5) },
                                )
                                container.addView(row)
                            }
                        }
                    }
                    // Exactly one of the let above and this branch runs for a given result.
                    ResultHelper.exceptionOrNull(result)?.let { error ->
                        if (error !is StateFailureException && !activity.isFinishing) {
                            Toast.makeText(activity, error.message ?: "请求失败", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            19 -> (first as TaskGrowthActivity).let { activity ->
                if (!activity.isDestroyed) {
                    @Suppress("UNCHECKED_CAST")
                    val result = second
                    (result as? AgentPerformance)?.let { perf ->
                        val levelEnum = perf.level
                        // The whole performance object is kept on the activity before the views
                        // are filled.
                        activity.growthState = perf
                        activity.findViewById<TextView>(R.id.levelText).text = levelEnum.label
                        // Converts cents to yuan with two decimals, so a unit price of 150 shows
                        // as ¥1.50.
                        activity.findViewById<TextView>(R.id.levelPriceText).text = String.format("每通有效通话 ¥%.2f", levelEnum.unitPriceCents / 100.0)
                        activity.bindStat(R.id.statDialed, R.color.brand_primary, perf.dialed.toString(), "外呼")
                        activity.bindStat(R.id.statConnected, R.color.success, perf.connected.toString(), "接通")
                        // The rate is printed as given, with one decimal and a literal percent
                        // sign. A value of 37.25 shows as 37.3%.
                        activity.bindStat(R.id.statConnectRate, R.color.warning, String.format("%.1f%%", perf.connectRate), "接通率")
                        activity.bindStat(R.id.statCalls, R.color.brand_primary, TaskGrowthActivity.formatPoints(perf.growthPoints), "成长点")
                        activity.bindStat(R.id.statInterested, R.color.success, perf.calls.toString(), "有效通话")
                        activity.bindStat(R.id.statRate, R.color.warning, String.format("%.1f%%", perf.intentionRate), "意向率")
                        // renderGrowth runs after the stat tiles are bound, with the same
                        // performance object.
                        activity.renderGrowth(perf)
                    }
                    ResultHelper.exceptionOrNull(result)?.let { error ->
                        if (error !is StateFailureException && !activity.isFinishing) {
                            Toast.makeText(activity, error.message ?: "请求失败", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            // Presence heartbeat for the active task; reschedules itself unless the server reports a stopping error.
            20 -> (first as RepeatingBeat).let { beat ->
                val taskId = second as String
                // The heartbeat is a POST with an empty JSON object. Its result is ignored and
                // only a failure is inspected.
                val failure = runCatching {
                    ApiClient.instance.postJson("POST", "/api/tasks/$taskId/presence", JSONObject())
                }.exceptionOrNull()
                // A failure whose message passes TextUtil.isStopReason ends the heartbeat and is
                // passed to code 21. Success or any other failure schedules the next beat in 25 s.
                val warning = failure?.message?.takeIf { TextUtil.isStopReason(it) }
                // The beat stops silently when presence has been stopped or switched to another
                // task while the request was in flight.
                if (TaskPresence.running.get() && TaskPresence.taskId == taskId) {
                    // The warning is posted to the main handler as code 21, tagged with this task
                    // id so that code 21 can discard it if the task changed.
                    if (warning != null) TaskPresence.mainHandler.post(UiDispatchTask(taskId, 21, warning))
                    else if (TaskPresence.running.get()) TaskPresence.mainHandler.postDelayed(beat, 25000L)
                }
            }
            // Drops the result when the pending task changed while it was posted, and does nothing
            // when no warningListener is set.
            21 -> if (TaskPresence.taskId == first as String) TaskPresence.warningListener?.invoke(second as String)
            22 -> (first as WorkbenchActivity).let { activity ->
                if (!activity.isDestroyed) activity.showDialog(second as String)
            }
            23 -> (first as RefreshState).let { state ->
                val activity = second as WorkbenchActivity
                // The "waiting to dial" text is only set after an Ok refresh when no call has been
                // attempted yet. updateSipStatus runs in every case.
                if (state == RefreshState.Ok && !activity.callAttempted) activity.callStatus.text = "等待拨号"
                activity.updateSipStatus()
            }
            24 -> (first as WorkbenchActivity).let { activity ->
                val reservation = second as CustomerClaim
                // The queue explanation is built from the pending count, the count claimed by
                // others, and whether a customer was returned. It is assigned before the card is
                // reloaded.
                activity.queueEmptyReason = ClaimQueueText.describeClaim(reservation.pending, reservation.claimedByOthers, reservation.customer != null)
                activity.loadCustomerCard()
            }
            25 -> (first as WorkbenchActivity).let { activity ->
                activity.showSmsStatus(R.color.success, "发送成功 · ${PhoneMasker.mask((second as Customer).phone)}")
                // Re-enables sending after a successful send.
                activity.sendSmsButton.isEnabled = true
            }
            26 -> (first as WorkbenchActivity).let { activity ->
                val target = second as TextView
                val scrollView = activity.findViewById<NestedScrollView>(R.id.contentScroll)
                // The target's offset inside its parent plus the grandparent's top, minus 24 px of
                // headroom. With a target top of 40 and a grandparent top of 600, the scroll goes
                // to 616.
                val y = target.top + (target.parent.parent as View).top - 24
                scrollView.smoothScrollTo(0, y)
            }
            // Applies a color state list to a TextView on the UI thread.
            27 -> (first as TextView).setTextColor(second as ColorStateList)
            else -> (first as BaseActivity).let { activity ->
                val file = second as File
                // The else branch does nothing once the activity is finishing.
                if (!activity.isFinishing) {
                    // If the app may already install packages, the APK is installed directly.
                    // Otherwise the permission dialog is shown, and no install is started here.
                    if (activity.packageManager.canRequestPackageInstalls()) UpdateManager.installApk(activity, file)
                    else UpdateManager.showInstallPermissionDialog(activity)
                }
            }
        }
    }
}
