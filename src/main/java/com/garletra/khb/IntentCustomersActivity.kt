/*
 * Shows intent customers as cards, filtered first by a status tab and then by a date tab, with
 * expandable details, recording playback and a cooldown-limited urge button on each card. onResume
 * starts a RemarkTask on a background thread once, and the other methods read the shared customers
 * list. renderCustomers filters on selectedDate, which refreshDateTabs keeps pointing at a date
 * that exists, so refreshing the date tabs before rendering keeps the two in step. All cards share
 * one MediaPlayer, which is bound to a single card's views at a time; releasePlayer unbinds it,
 * and every re-render, pause and destroy calls it. Urge cooldowns are elapsedRealtime deadlines
 * keyed by callRecordId and are applied to buttons by refreshUrgeButtons.
 */
package com.garletra.khb

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import animation.MultiUpdateListener
import app.api.ApiClient
import app.api.IntentCustomer
import app.api.IntentFollowEntry
import app.support.ServerTimestamps
import app.support.PaddingUtils
import app.ui.AudioPlaybackClickListener
import app.ui.AudioSeekListener
import app.ui.BaseActivity
import app.ui.IntentCustomerClickListener
import app.ui.IntentCustomersPoller
import app.ui.IntentCustomersTabListener
import app.ui.MultiActionClickListener
import app.ui.RemarkTask
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout

class IntentCustomersActivity : BaseActivity() {
    /**
     * The full, unfiltered list; the status and date filters and every card are derived from it on
     * each render.
     */
    @JvmField
    var customers: List<IntentCustomer> = emptyList()
    /**
     * Holds a callRecordId, not a customerId: it is compared with callRecordId, so at most one
     * card is expanded at a time.
     */
    @JvmField
    var expandedCustomerId: String? = null
    /**
     * Set before the load thread starts, so a later onResume on the same instance never starts a
     * second load.
     */
    var dataRequested = false
    @JvmField
    var loading = false
    /**
     * One player is shared by all cards; playButton, seekBar and timeLabel point at the views of
     * the card it is bound to, and releasePlayer nulls all of them together.
     */
    @JvmField
    var mediaPlayer: MediaPlayer? = null
    @JvmField
    var currentAudioUrl: String? = null
    @JvmField
    var playButton: MaterialButton? = null
    @JvmField
    var seekBar: SeekBar? = null
    @JvmField
    var timeLabel: TextView? = null
    @JvmField
    var isPlaying = false
    @JvmField
    var playPosition = 0
    /**
     * Bound to the main looper; both tickers are removed from this handler, so they are Runnables
     * that must be cleared before the activity goes away.
     */
    @JvmField
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Maps callRecordId to an SystemClock.elapsedRealtime deadline in ms; a missing entry means no
     * cooldown.
     */
    @JvmField
    val urgeUntilTimes = mutableMapOf<String, Long>()
    /**
     * Holds only the buttons of the current render; it is cleared whenever the card views are
     * discarded.
     */
    val urgeButtons = mutableMapOf<String, MaterialButton>()
    // 本地标记：按客户（customerId）粒度记录不再允许催跟进的客户，
    // 集合中的客户由 refreshUrgeButtons 直接禁用催跟进按钮。
    @JvmField
    val followingUpStatuses = mutableSetOf<String>()
    /**
     * A "yyyy-MM-dd" key of the chosen date tab, or empty when there are no date tabs.
     */
    @JvmField
    var selectedDate = ""
    /**
     * True only while refreshDateTabs removes, adds or selects tabs in code.
     */
    @JvmField
    var suppressTabCallback = false

    @JvmField
    val urgeTicker = IntentCustomersPoller(this, 1)

    @JvmField
    val playbackTicker = IntentCustomersPoller(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 没有 agent 时直接关闭页面
        if (ApiClient.agent == null) {
            finish()
            return
        }

        setContentView(R.layout.activity_intent_customers)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        PaddingUtils.applyAllPadding(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        val scrollView = findViewById<View>(R.id.contentScroll)
        PaddingUtils.applySideAndBottomPadding(scrollView, true)

        val intentTabs = findViewById<TabLayout>(R.id.intentTabs)
        // Tab positions 0, 1 and 2 are what filterCustomers and the empty messages in
        // renderCustomers switch on, so this order must stay in line with them.
        listOf("全部", "正在跟进", "已完成").forEach { title ->
            intentTabs.addTab(intentTabs.newTab().setText(title))
        }
        intentTabs.addOnTabSelectedListener(IntentCustomersTabListener(this, 0))

        findViewById<TabLayout>(R.id.dateTabs)
            .addOnTabSelectedListener(IntentCustomersTabListener(this, 1))
    }

    override fun onResume() {
        super.onResume()
        // agent 存在且尚未请求过数据时，在后台线程拉取一次
        if (ApiClient.agent != null && !dataRequested) {
            // The flag is raised before the thread starts, so a fast pause and resume cannot start
            // a second load.
            dataRequested = true
            Thread(RemarkTask(this, 0)).start()
        }
    }

    override fun onPause() {
        // Stops audio when the page leaves the foreground; playback restarts from zero afterwards.
        releasePlayer()
        super.onPause()
    }

    override fun onDestroy() {
        // Both tickers are removed before the player is released, so no posted tick runs against a
        // destroyed activity.
        uiHandler.removeCallbacks(urgeTicker)
        uiHandler.removeCallbacks(playbackTicker)
        releasePlayer()
        super.onDestroy()
    }

    /**
     * 刷新所有催跟进按钮：
     * - 客户已在 followingUpStatuses 中：禁用 + 显示"催跟进"
     * - 仍在冷却期内：禁用 + 显示剩余时间（mm:ss）
     * - 其余情况：恢复可用
     */
    fun refreshUrgeButtons() {
        // Uses the same monotonic clock as recordUrgeDeadline, so changing the wall clock does not
        // shorten or extend a cooldown.
        val now = SystemClock.elapsedRealtime()
        for ((recordId, button) in urgeButtons) {
            // A linear search per button; if no customer has this record, customerId is null and
            // only the cooldown decides.
            val customerId = customers.firstOrNull { it.callRecordId == recordId }?.customerId
            // With no deadline, remaining is negative and the button falls through to enabled.
            val until = urgeUntilTimes[recordId] ?: 0L
            val remaining = until - now
            when {
                // 该客户已在本地跟进集合中：直接禁用
                customerId != null && customerId in followingUpStatuses -> {
                    button.isEnabled = false
                    button.text = "催跟进"
                }
                remaining > 0 -> {
                    button.isEnabled = false
                    // 读秒向上取整，保证至少显示 1 秒
                    val seconds = ((remaining + 999) / 1000).toInt()
                    // Example: remaining 61001 ms gives (61001+999)/1000 = 62 seconds, shown as
                    // "催跟进 01:02"; 1 ms still shows 00:01.
                    button.text = "催跟进 " + String.format("%02d:%02d", seconds / 60, seconds % 60)
                }
                else -> {
                    button.isEnabled = true
                    button.text = "催跟进"
                }
            }
        }
    }

    /**
     * Rebuilds the whole list from scratch, so the player bound to the old card views is released
     * first. Order: status filter, date filter, empty message, expansion check, cards, then one
     * pass over the urge buttons.
     */
    fun renderCustomers() {
        releasePlayer()
        val container = findViewById<LinearLayout>(R.id.customerList)
        container.removeAllViews()
        urgeButtons.clear()

        var displayed = filterCustomers()
        // When refreshDateTabs has hidden the date tabs (no dates), this filter is skipped and
        // every status-filtered customer is shown.
        if (findViewById<TabLayout>(R.id.dateTabs).tabCount != 0) {
            displayed = displayed.filter {
                // Uses the same "yyyy-MM-dd" formatting that refreshDateTabs counts with, so a
                // card's key matches its tab's tag exactly.
                ServerTimestamps.format(it.completedAt, "yyyy-MM-dd") == selectedDate
            }
        }
        if (displayed.isEmpty()) {
            val emptyText = when (findViewById<TabLayout>(R.id.intentTabs).selectedTabPosition) {
                1 -> "暂无正在跟进的客户"
                2 -> "暂无已完成的客户"
                else -> "暂无意向客户"
            }
            showEmptyMessage(emptyText)
            return
        }
        // Drops the expansion when the expanded record is filtered out, so it does not reopen when
        // it shows up again.
        if (expandedCustomerId != null && displayed.none { it.callRecordId == expandedCustomerId }) {
            expandedCustomerId = null
        }
        for (customer in displayed) {
            // 1) 解出卡片层的几个"已渲染值"：意向文案、意向色、标签列表、跟进时间
            val itemView = layoutInflater.inflate(
                R.layout.item_intent_customer, findViewById(R.id.customerList), false
            )

            val intentValue = customer.intention
            val tags = customer.tagNames
            val timestamp = customer.completedAt
            // Only "INTERESTED" gets the success colour; any other value, null included, gets
            // yellow.
            val intentColor = getColor(
                if (intentValue == "INTERESTED") R.color.success else R.color.intention_yellow
            )
            val recordId = customer.callRecordId
            val expanded = recordId == expandedCustomerId

            // 2) 跟进成功的章
            val successBadge: View = itemView.findViewById(R.id.intentSuccess)
            successBadge.visibility = if (customer.followSuccess) View.VISIBLE else View.GONE

            // 3) 客户名（未命名兜底）
            val nameView: TextView = itemView.findViewById(R.id.intentName)
            // A null or blank name both fall back to the placeholder.
            val customerName = customer.customerName?.takeIf { it.isNotBlank() } ?: "未命名客户"
            nameView.text = customerName
            nameView.setTextColor(intentColor)

            // 4) 跟进时间（M/d HH:mm）
            val timeView: TextView = itemView.findViewById(R.id.intentTime)
            timeView.text = ServerTimestamps.format(timestamp, "M/d HH:mm").ifBlank { "—" }

            // 5) 跟进信息（两种展示形态共用同一个 intentFollowWho 视图）
            //    - 已跟进 → 正常文本（跟进人 + 时间），另显示跟进内容摘要
            //    - 未跟进 → 状态标签（bg_status_chip 背景），颜色走 warning
            val followWhoView: TextView = itemView.findViewById(R.id.intentFollowWho)
            val followStatusView: TextView = itemView.findViewById(R.id.intentFollowStatus)
            // Both branches set colour, size, background, padding and top margin, so each look is
            // fully set whichever state the view starts in.
            if (!customer.followed) {
                followStatusView.visibility = View.GONE
                followWhoView.text = "未跟进"
                followWhoView.setTextColor(getColor(R.color.warning))
                followWhoView.textSize = 12f
                followWhoView.setBackgroundResource(R.drawable.bg_status_chip)
                followWhoView.setPadding(dp(8), dp(3), dp(8), dp(3))
                (followWhoView.layoutParams as LinearLayout.LayoutParams).topMargin = 0
            } else {
                (followWhoView.layoutParams as LinearLayout.LayoutParams).topMargin = dp(4)
                followStatusView.visibility = View.VISIBLE
                followStatusView.text = customer.lastFollowText.takeIf {
                    !it.isNullOrBlank()
                } ?: "未填写跟进内容"

                val followTime = ServerTimestamps.format(customer.lastFollowAt, "M/d HH:mm")
                // Blank parts are dropped before joining: with no staffName, only the time is
                // shown and no leading spaces appear.
                val infoParts = listOf(customer.staffName, followTime)
                    .filter { it.isNotBlank() }
                followWhoView.text = infoParts.joinToString("  ")
                followWhoView.setTextColor(getColor(R.color.text_tertiary))
                followWhoView.textSize = 12f
                followWhoView.background = null
                followWhoView.setPadding(0, 0, 0, 0)
            }

            // 6) 展开/折叠详情
            itemView.findViewById<View>(R.id.intentDetail).visibility =
                if (expanded) View.VISIBLE else View.GONE

            // 7) 卡片描边（展开时品牌色 2dp，折叠时 outline 色 1dp）
            val cardView = itemView as MaterialCardView
            // A freshly inflated card is not animated; its stroke is set at once.
            applyCardStrokeAnimated(cardView, expanded, animate = false)
            cardView.tag = recordId

            // 8) 点整行卡片头部：切换展开/折叠
            itemView.findViewById<View>(R.id.intentHeader).setOnClickListener(
                IntentCustomerClickListener(this, customer, 0)
            )

            // 9) 试听按钮（没录音立即禁用）
            val playBtn: MaterialButton = itemView.findViewById(R.id.intentPlay)
            val seekBar: SeekBar = itemView.findViewById(R.id.intentSeek)
            val timeLabel: TextView = itemView.findViewById(R.id.intentAudioTime)
            val noAudio: View = itemView.findViewById(R.id.intentNoAudio)
            // No click or seek listener is attached here, so a card with no recording never
            // reaches the player.
            if (!customer.hasRecording) {
                styleAudioButton(playBtn, playing = false, enabled = false)
                playBtn.contentDescription = "暂无录音"
                seekBar.visibility = View.GONE
                timeLabel.visibility = View.GONE
                noAudio.visibility = View.VISIBLE
            } else {
                styleAudioButton(playBtn, playing = false, enabled = true)
                noAudio.visibility = View.GONE
                // The listener gets this card's own seek bar and time label, so playback drives
                // the controls of the card that was tapped.
                playBtn.setOnClickListener(
                    AudioPlaybackClickListener(this, customer, playBtn, seekBar, timeLabel)
                )
                // 拖动进度条 → 切换播放位置
                seekBar.setOnSeekBarChangeListener(AudioSeekListener(this, recordId))
            }

            // 10) 跟进时间轴（动态填充客服备注/跟进记录/任务）
            val timeline = itemView.findViewById<LinearLayout>(R.id.intentTimeline)
            timeline.removeAllViews()
            val payload = StringBuilder()
            val note = customer.note
            val followEntries: List<IntentFollowEntry> = customer.entries
            val task = customer.taskName
            // Example: a note of "  " becomes "未填写备注"; tags A and B add a line "标签：A、B"; a blank
            // task adds nothing.
            payload.append(note.trim().ifBlank { "未填写备注" })
            if (tags.isNotEmpty()) {
                payload.append("\n标签：").append(tags.joinToString("、"))
            }
            if (!task.isNullOrBlank()) {
                payload.append("\n任务：").append(task)
            }
            // The same completedAt time as the card header, not lastFollowAt.
            val latestFollowTime = ServerTimestamps.format(timestamp, "M/d HH:mm").ifBlank { "—" }
            val intentLabel = customer.intentionLabel.ifBlank { "—" }
            val resultColor = getColor(
                if (customer.intention == "INTERESTED") R.color.success else R.color.intention_yellow
            )
            val resultText = SpannableStringBuilder("客服备注").apply {
                // The range 0..4 covers exactly the four characters of "客服备注"; changing that label
                // means changing these ends.
                setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    ForegroundColorSpan(getColor(R.color.brand_primary)),
                    0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                // Each span starts at the length before the append, so it also covers the two
                // leading spaces.
                val intentStart = length
                append("  ").append(intentLabel)
                setSpan(
                    ForegroundColorSpan(resultColor),
                    intentStart, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                val timeStart = length
                append("  ").append(latestFollowTime)
                setSpan(
                    ForegroundColorSpan(getColor(R.color.text_tertiary)),
                    timeStart, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            val resultTitle = TextView(this).apply {
                text = resultText
                textSize = 13f
            }
            timeline.addView(buildTimelineRow(resultTitle, payload.toString(), false))

            // With no entries, a single placeholder row keeps the section visible.
            if (followEntries.isEmpty()) {
                val emptyTitle = buildTitleView("跟进记录", "")
                timeline.addView(buildTimelineRow(emptyTitle, "暂无跟进记录", false))
            } else {
                for ((index, follow) in followEntries.withIndex()) {
                    // Titles are numbered from 1 in list order.
                    val title = buildTitleView(
                        "跟进记录 " + (index + 1),
                        listOf(follow.staffName, ServerTimestamps.format(follow.createdAt, "M/d HH:mm"))
                            .filter { it.isNotBlank() }
                            .joinToString("  "),
                    )
                    // Trimmed tagName and status are joined with " · " and empty ones are dropped;
                    // if both are empty, the placeholder is used.
                    val content = listOf(follow.tagName.trim(), follow.status.trim())
                        .filter(String::isNotEmpty)
                        .joinToString(" · ")
                        .ifBlank { "未填写跟进内容" }
                    timeline.addView(buildTimelineRow(title, content, follow.followSuccess))
                }
            }

            // 11) 备注管理按钮
            itemView.findViewById<View>(R.id.intentNote).setOnClickListener(
                IntentCustomerClickListener(this, customer, 1)
            )

            // 12) 联系客户按钮
            itemView.findViewById<View>(R.id.intentContact).setOnClickListener(
                IntentCustomerClickListener(this, customer, 2)
            )

            // 13) 催跟进按钮（记录 view 进 map，供 refreshUrgeButtons 复用禁用逻辑）
            val urgeBtn: MaterialButton = itemView.findViewById(R.id.intentUrge)
            // Keyed by callRecordId, matching urgeUntilTimes, so refreshUrgeButtons can pair a
            // button with its deadline.
            urgeButtons[recordId] = urgeBtn
            urgeBtn.setOnClickListener(MultiActionClickListener(this, customer, urgeBtn, 0))

            // The card goes into the container fetched at the start of this method.
            container.addView(itemView)
        }

        // 进来就把当前的按钮状态刷一次（冷却中的禁用 + 已在跟进集合中的也要禁用）
        refreshUrgeButtons()
    }

    /**
     * Tab 1 keeps customers who are followed but not yet successful. Tab 2 keeps every successful
     * customer, even if followed is false. Any other position returns the list unchanged.
     */
    fun filterCustomers(): List<IntentCustomer> {
        return when (findViewById<TabLayout>(R.id.intentTabs).selectedTabPosition) {
            1 -> customers.filter { it.followed && !it.followSuccess }
            2 -> customers.filter { it.followSuccess }
            else -> customers
        }
    }

    fun showEmptyMessage(message: String) {
        val textView = TextView(this).apply {
            text = message
            setTextColor(getColor(R.color.text_secondary))
            textSize = 14f
            gravity = Gravity.CENTER
            // These padding values are raw pixels, not dp.
            setPadding(8, 64, 8, 8)
        }
        val container = findViewById<LinearLayout>(R.id.customerList)
        container.removeAllViews()
        container.addView(textView)
    }

    /**
     * 按当前分类下客户的日期重建或更新日期标签；跨年时标签带年份。
     */
    fun refreshDateTabs() {
        // Rebuilds the date tabs only when their tags no longer match the dates; otherwise it just
        // relabels them, so the current tab is kept.
        val dateTabs = findViewById<TabLayout>(R.id.dateTabs)
        val divider = findViewById<View>(R.id.dateTabsDivider)
        // 按日期统计客户数
        val counts = linkedMapOf<String, Int>()
        for (customer in filterCustomers()) {
            val date = ServerTimestamps.format(customer.completedAt, "yyyy-MM-dd")
            counts[date] = (counts[date] ?: 0) + 1
        }
        val dates = counts.keys.toList()
        // With no dates, the selection is cleared and both the tabs and the divider are hidden;
        // renderCustomers then skips date filtering.
        if (dates.isEmpty()) {
            selectedDate = ""
            suppressTabCallback = true
            dateTabs.removeAllTabs()
            suppressTabCallback = false
            dateTabs.visibility = View.GONE
            divider.visibility = View.GONE
            return
        }
        // Takes the first four characters of each key and keeps only four-character results, so a
        // key shorter than four characters cannot trigger the year display.
        val years = dates.map { it.take(4) }.filter { it.length == 4 }
        val showYear = years.toSet().size > 1
        // The previous selection survives if it still has customers; otherwise the first date is
        // chosen.
        val selected = selectedDate.takeIf { counts.containsKey(it) } ?: dates.first()
        // 标签与日期一一对应时只更新文字，否则整体重建
        val sameTabs = dateTabs.tabCount == dates.size &&
            dates.indices.all { index -> dateTabs.getTabAt(index)?.tag == dates[index] }
        suppressTabCallback = true
        if (sameTabs) {
            // Counts can change even when the dates do not, so the titles are always rewritten.
            dates.forEachIndexed { index, date ->
                dateTabs.getTabAt(index)?.setText(formatDateTabTitle(date, counts.getValue(date), showYear))
            }
            val selectedIndex = dates.indexOf(selected)
            if (dateTabs.selectedTabPosition != selectedIndex) {
                dateTabs.getTabAt(selectedIndex)?.select()
            }
        } else {
            dateTabs.removeAllTabs()
            for (date in dates) {
                val tab = dateTabs.newTab()
                tab.setText(formatDateTabTitle(date, counts.getValue(date), showYear))
                tab.tag = date
                // addTab with true selects the tab as it is added.
                dateTabs.addTab(tab, date == selected)
            }
        }
        // Set after the tabs are changed, so it always names a date that has a tab.
        selectedDate = selected
        suppressTabCallback = false
        dateTabs.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE
    }

    /**
     * A negative duration is treated as unknown: 65000 and 125000 show "1:05 / 2:05", while 65000
     * and -1 show "1:05".
     */
    fun updateTimeLabel(positionMs: Int, durationMs: Int) {
        val total = if (durationMs < 0) 0 else durationMs
        timeLabel?.let {
            val current = formatDuration(positionMs)
            it.text = if (total > 0) current + " / " + formatDuration(total) else current
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Clamps the cooldown to at least one second and applies the same deadline to every record of
     * that customer, so all of their cards cool down together. Example: seconds 0 gives now + 1000
     * ms.
     */
    fun recordUrgeDeadline(seconds: Int, customerId: String) {
        val minSec = if (seconds < 1) 1 else seconds
        val deadline = SystemClock.elapsedRealtime() + minSec * 1000L
        for (c in customers) {
            if (c.customerId == customerId) urgeUntilTimes[c.callRecordId] = deadline
        }
    }

    /**
     * Removes the playback ticker first and clears the listeners before reset, so no callback runs
     * during release; any exception thrown while tearing down is ignored.
     */
    fun releasePlayer() {
        uiHandler.removeCallbacks(playbackTicker)
        mediaPlayer?.run {
            try {
                setOnCompletionListener(null)
                setOnErrorListener(null)
                setOnPreparedListener(null)
                reset()
                release()
            } catch (_: Throwable) {
            }
        }
        mediaPlayer = null

        currentAudioUrl = null
        isPlaying = false
        playPosition = 0
        // The old card's controls are reset before the references are dropped; after that, no card
        // is bound.
        playButton?.let { styleAudioButton(it, false, true) }
        seekBar?.progress = 0
        seekBar?.isEnabled = false
        timeLabel?.text = "0:00"
        playButton = null
        seekBar = null
        timeLabel = null
    }

    /**
     * Truncates: at density 2.75, dp(3) = 8.25 gives 8.
     */
    fun dp(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Bold brand-coloured title; meta is added in the tertiary colour only when it is not blank.
     */
    fun buildTitleView(title: String, meta: String): TextView {
        return TextView(this).apply {
            text = SpannableStringBuilder(title).apply {
                setSpan(
                    StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(getColor(R.color.brand_primary)),
                    0,
                    title.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                if (meta.isNotBlank()) {
                    val metaStart = length
                    append("  ").append(meta)
                    setSpan(
                        ForegroundColorSpan(getColor(R.color.text_tertiary)),
                        metaStart,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            }
            textSize = 13f
        }
    }

    /**
     * 构建单行时间轴行：
     * | 圆点  标题
     *       | 正文
     *
     * - mainText：调用方构造好的标题 TextView。
     * - body：正文 TextView，文字大小固定 14sp、色 text_primary。
     * - followSuccess：为 true 时圆点换成跟进成功图标。
     */
    fun buildTimelineRow(
        mainText: TextView,
        body: String,
        followSuccess: Boolean,
    ): LinearLayout {
        // clipChildren is off on both the row and the rail, so the 16dp success icon can draw
        // beyond the 8dp rail.
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            clipChildren = false
            setPadding(0, dp(12), 0, 0)
        }

        val railWidth = dp(8)

        val rail = FrameLayout(this).apply {
            clipChildren = false
            layoutParams = LinearLayout.LayoutParams(railWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        val dot = View(this).apply {
            setBackgroundResource(
                if (followSuccess) R.drawable.ic_follow_success else R.drawable.bg_timeline_dot
            )
            val dotSize = dp(if (followSuccess) 16 else 8)
            layoutParams = FrameLayout.LayoutParams(dotSize, dotSize).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // The 8dp dot is pushed down 5dp; the 16dp icon sits at the top.
                topMargin = if (followSuccess) 0 else dp(5)
            }
        }
        rail.addView(dot)

        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Zero width with weight 1 lets the text column take all the width the rail leaves.
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f,
            ).apply {
                marginStart = dp(10)
            }
        }
        val contentText = TextView(this).apply {
            text = body
            textSize = 14f
            setTextColor(getColor(R.color.text_primary))
            setPadding(0, dp(4), 0, 0)
        }
        content.addView(mainText)
        content.addView(contentText)

        row.addView(rail)
        row.addView(content)
        return row
    }

    /**
     * 意向客户卡片描边：折叠时 `outline` 色 1dp，展开时 `brand_primary` 2dp。
     * @param animate 为 true 且颜色有变化时走 120ms ValueAnimator 颜色渐变；否则直接 setStrokeColor。
     */
    fun applyCardStrokeAnimated(cardView: MaterialCardView, expanded: Boolean, animate: Boolean) {
        val borderColor = getColor(
            if (expanded) R.color.brand_primary else R.color.outline
        )
        val borderWidth = dp(if (expanded) 2 else 1)
        cardView.strokeWidth = borderWidth
        val fromColor = cardView.strokeColor
        // If the colour is already the target, nothing is animated, even when animate is true.
        if (animate && fromColor != borderColor) {
            val animator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, borderColor)
            animator.duration = 120
            animator.addUpdateListener(MultiUpdateListener(3, cardView))
            animator.start()
        } else {
            cardView.setStrokeColor(ColorStateList.valueOf(borderColor))
        }
    }

    companion object {
        @JvmStatic
        fun styleAudioButton(button: MaterialButton, playing: Boolean, enabled: Boolean) {
            button.text = ""
            button.setIconResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
            button.isEnabled = enabled
            button.alpha = if (enabled) 1f else 0.4f
            button.contentDescription = when {
                !enabled -> "暂无录音"
                playing -> "暂停"
                else -> "播放"
        } }

        /**
         * Negative input counts as 0 and leftover milliseconds are dropped. Examples: 65000 gives
         * "1:05" and 3725000 gives "1:02:05".
         */
        fun formatDuration(ms: Int): String {
            val totalSeconds = (if (ms >= 0) ms else 0) / 1000
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) {
                String.format("%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format("%d:%02d", minutes, seconds)
            }
        }

        /**
         * An empty key gets the unknown-date label, and a key that does not split into three parts
         * is shown raw. Leading zeros are stripped, so "03" becomes "3" and "00" becomes "0"
         * through ifEmpty.
         */
        fun formatDateTabTitle(date: String, count: Int, showYear: Boolean): String {
            if (date.isEmpty()) {
                return "日期未知（$count）"
            }
            val parts = date.split("-")
            if (parts.size != 3) {
                return "$date（$count）"
            }
            val month = parts[1].trimStart('0').ifEmpty { "0" }
            val day = parts[2].trimStart('0').ifEmpty { "0" }
            val label = if (showYear) "${parts[0]}/$month/$day" else "$month/$day"
            return "$label（$count）"
        }
    }
}
