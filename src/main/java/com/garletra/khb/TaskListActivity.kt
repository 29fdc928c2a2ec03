/*
 * Shows the logged-in agent's call tasks on a screen with a navigation drawer, split into current
 * and completed cards below a row of rate and income summaries. onCreate goes to a forced logout
 * when ApiClient has no agent; otherwise it wires the drawer, toolbar, inset padding and click
 * listeners, then builds the lists. refreshTaskList rebuilds every container from
 * ApiClient.getTasks() and from the public fields showDayStats, monthIncome, totalIncome,
 * dailyRecords and taskLevels, so a change to those fields shows only after it runs again.
 * onResume repeats the rebuild and starts background work each time the screen returns.
 */
package com.garletra.khb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.handler.DrawerBackCallback
import app.api.ApiClient
import app.api.CallTask
import app.api.TaskRateComparison
import app.api.UpdateManager
import app.sort.TaskTieBreakComparator
import app.dispatch.UiDispatchTask
import app.insets.InsetPaddingListener
import app.sort.SortKeyComparator
import app.support.DrawerHeaderBinder
import app.support.PaddingUtils
import app.support.ToolbarSetup
import app.ui.BaseActivity
import app.ui.CLICK_INITIATE_LOGOUT
import app.ui.CLICK_OPEN_DRAWER
import app.ui.CLICK_OPEN_REFERRAL
import app.ui.CLICK_OPEN_SETTINGS
import app.ui.CLICK_RUN_UPDATE_CHECK
import app.ui.DrawerListener
import app.ui.NavigationItemListener
import app.ui.RecordingUploadQueue
import app.ui.TaskListDrawerClickListener
import app.ui.TaskCardClickListener
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlin.math.roundToInt
import app.dispatch.SingleTargetTask

class TaskListActivity : BaseActivity() {

    /**
     * Assigned in onCreate; it stays uninitialized when onCreate returns early because no agent is
     * set.
     */
    lateinit var drawer: DrawerLayout

    /**
     * While false, refreshTaskList ignores the stored rates and incomes and shows placeholder
     * cards filled with dashes.
     */
    @JvmField
    var showDayStats = false
    /**
     * Income amounts in cents; inflateRateCard divides by 100, and a null value shows a dash on
     * its card.
     */
    @JvmField
    var monthIncome: Long? = null
    @JvmField
    var totalIncome: Long? = null
    /**
     * refreshTaskList picks one record from this list by task id; see its focus-task logic.
     */
    @JvmField
    var dailyRecords: List<TaskRateComparison> = emptyList()

    /**
     * Keyed by task id; a task with no entry shows a dash for both its level and its unit price.
     */
    @JvmField
    var taskLevels: Map<String, app.api.AgentPerformance> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before setContentView, so a screen without an agent never inflates its layout;
        // drawer and the views are never set up in that case.
        if (ApiClient.agent == null) {
            ApiClient.clearSession()
            (application as SipApplication).forceLogout(null)
            return
        }
        setContentView(R.layout.activity_task_list)
        drawer = findViewById(R.id.taskDrawerLayout)
        val backCallback = DrawerBackCallback(1, drawer)
        onBackPressedDispatcher.addCallback(this, backCallback)
        drawer.addDrawerListener(DrawerListener(0, backCallback))

        val navView = findViewById<NavigationView>(R.id.taskNavigationView)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener(TaskListDrawerClickListener(this, CLICK_OPEN_DRAWER))
        ToolbarSetup.setup(this, toolbar)

        bindDrawerHeader()
        findViewById<TextView>(R.id.drawerVersion).text =
            "软件版本 ${UpdateManager.getVersionName(this)}"
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.drawerFooter), false)
        findViewById<View>(R.id.drawerSettings).setOnClickListener(TaskListDrawerClickListener(this, CLICK_OPEN_SETTINGS))
        findViewById<View>(R.id.drawerReferral).setOnClickListener(TaskListDrawerClickListener(this, CLICK_OPEN_REFERRAL))
        findViewById<View>(R.id.drawerLogout).setOnClickListener(TaskListDrawerClickListener(this, CLICK_INITIATE_LOGOUT))
        findViewById<View>(R.id.drawerVersion).setOnClickListener(TaskListDrawerClickListener(this, CLICK_RUN_UPDATE_CHECK))

        navView.setCheckedItem(R.id.nav_tasks)
        navView.setNavigationItemSelectedListener(NavigationItemListener(this, navView, 0))

        PaddingUtils.applySideAndTopPadding(findViewById(R.id.toolbar))
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true)
        findViewById<View>(R.id.rateRow).setOnClickListener { startActivity(android.content.Intent(this, StatisticsActivity::class.java)) }

        // The header's padding is read here, after the layout is inflated and before this listener
        // is attached, and is passed to it.
        val drawerContent = findViewById<NavigationView>(R.id.taskNavigationView)
            .getHeaderView(0)
        ViewCompat.setOnApplyWindowInsetsListener(drawer, InsetPaddingListener(drawerContent.paddingTop, drawerContent))
        // Requesting insets right away makes the listener run for the current window state instead
        // of waiting for the next inset change.
        ViewCompat.requestApplyInsets(drawer)

        // First build of the lists; onResume runs after onCreate and rebuilds them again.
        refreshTaskList()
    }

    override fun onResume() {
        super.onResume()
        // Without an agent, onCreate has already forced a logout, so nothing is started or
        // refreshed here.
        if (ApiClient.agent == null) return
        RecordingUploadQueue.startUploadWorker(this)
        UpdateManager.checkForUpdate(this)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // findItem returns null when the toolbar menu lacks action_notices, so the notices thread
        // is skipped in that case.
        if (toolbar != null && toolbar.menu.findItem(R.id.action_notices) != null) {
            Thread(UiDispatchTask(this, 6, toolbar)).start()
        }
        refreshTaskList()
        Thread(SingleTargetTask(20, this)).start()
    }

    /**
     * Returns without touching the header when no agent is set; otherwise fills name, job number
     * and group, passes the header to DrawerHeaderBinder, and opens the profile screen when the
     * header is tapped.
     */
    fun bindDrawerHeader() {
        val agent = ApiClient.agent ?: return
        val header = findViewById<NavigationView>(R.id.taskNavigationView)
            .getHeaderView(0)
        header.findViewById<TextView>(R.id.drawerAgentText).text = agent.name
        header.findViewById<TextView>(R.id.drawerJobText).text = "工号 ${agent.jobNumber}"
        header.findViewById<TextView>(R.id.drawerGroupText).text = agent.groupName
        DrawerHeaderBinder.bind(header, agent)
        header.setOnClickListener { startActivity(android.content.Intent(this, ProfileActivity::class.java)) }
    }

    /**
     * Places two cards side by side at equal width: each gets zero width and weight 1, with 5dp on
     * its inner side, so the gap totals 10dp. Rows that are not first get a 10dp top margin. At
     * density 2.0 these become 10px per side and a 20px top margin.
     */
    fun buildRateRow(isFirstRow: Boolean, leftCard: View, rightCard: View): LinearLayout =
        LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            isBaselineAligned = false
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                if (!isFirstRow) topMargin = (10 * this@TaskListActivity.resources.displayMetrics.density).roundToInt()
            }
            addView(leftCard, LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f,
            ).apply { marginEnd = (5 * this@TaskListActivity.resources.displayMetrics.density).roundToInt() })
            addView(rightCard, LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f,
            ).apply { marginStart = (5 * this@TaskListActivity.resources.displayMetrics.density).roundToInt() })
        }

    fun refreshTaskList() {
        // Tasks are sorted first, so every "first" below means first in taskComparator order.
        val tasks     = ApiClient.getTasks().sortedWith(taskComparator)
        val only = tasks.singleOrNull()
        // Set to the id of the only task when exactly one task exists and its id is not blank;
        // with zero or several tasks it is cleared to null.
        ApiClient.taskFilter = only?.id?.takeIf { !it.isBlank() }
        // The two filters are complementary and together cover every task. A task whose totalCount
        // is zero or less always counts as current: 0/0 and 3/5 are current, while 5/5 and 6/5 are
        // completed.
        val incomplete = tasks.filter { it.totalCount <= 0 || it.completedCount < it.totalCount }
        val completed  = tasks.filter { it.totalCount > 0 && it.completedCount >= it.totalCount }
        // The rate cards follow the first current task, or the first completed one when no task is
        // current.
        val focusTaskId = (incomplete.firstOrNull() ?: completed.firstOrNull())?.id

        val rateRow = findViewById<LinearLayout>(R.id.rateRow)
        rateRow.removeAllViews()
        val inflater = LayoutInflater.from(this)
        if (showDayStats) {
            // Prefers the daily record for the focus task. If none matches, a lone record is used
            // whatever its task id, and two or more non-matching records give no day card.
            val pick = dailyRecords.firstOrNull { it.taskId == focusTaskId } ?: dailyRecords.singleOrNull()
            pick?.let { rateRow.addView(inflateDayRates(inflater, it)) }
            val leftCard  = inflateRateCard(inflater, "本月收入", monthIncome)
            val rightCard = inflateRateCard(inflater, "历史总收入", totalIncome)
            // The income row counts as first only when no day card was added above it, and only
            // then does it drop its top margin.
            rateRow.addView(buildRateRow(isFirstRow = pick == null, leftCard, rightCard))
            rateRow.visibility = View.VISIBLE
        } else {
            // Placeholder path: a day card built from null rates shows dashes in every cell, and
            // the income row follows it, hence isFirstRow = false.
            rateRow.addView(inflateDayRates(inflater, null))
            val leftCard  = inflateRateCard(inflater, "本月收入", null)
            val rightCard = inflateRateCard(inflater, "历史总收入", null)
            rateRow.addView(buildRateRow(isFirstRow = false, leftCard, rightCard))
            rateRow.visibility = View.VISIBLE
        }

        val currentContainer = findViewById<LinearLayout>(R.id.currentTaskContainer)
        currentContainer.removeAllViews()
        if (incomplete.isEmpty()) {
            currentContainer.visibility = View.GONE
        } else {
            for (currentTask in incomplete) {
                val itemView = layoutInflater.inflate(R.layout.item_current_task, currentContainer, false)
                val levelInfo = taskLevels[currentTask.id]?.level
                itemView.findViewById<TextView>(R.id.taskLevel).text = if (levelInfo != null) levelInfo.label else "—"

                // 分转元：整元不带小数，整角带一位，其余两位
                val unitPriceText = levelInfo?.let {
                    // Worked values: 200 cents gives "2", 150 gives "1.5", and 105 gives "1.05"
                    // because the remainder 5 is padded to two digits.
                    val yuan = it.unitPriceCents / 100
                    val cents = it.unitPriceCents % 100
                    if (cents == 0) {
                        yuan.toString()
                    } else if (cents % 10 == 0) {
                        "$yuan.${cents / 10}"
                    } else {
                        "$yuan." + cents.toString().padStart(2, '0')
                    }
                } ?: "—"
                itemView.findViewById<TextView>(R.id.taskUnitPrice).text = "每有效通话 $unitPriceText 元"

                itemView.findViewById<TextView>(R.id.taskName).text = currentTask.name

                // Each follow-up reward becomes one line, with its amount formatted like the unit
                // price; for example, 1230 cents gives 12 and 30, which prints as "12.3".
                val followRewardText = currentTask.followRewards.map { reward ->
                    val yuan = reward.amountCents / 100
                    val cents = reward.amountCents % 100
                    val amountText = if (cents == 0) {
                        yuan.toString()
                    } else if (cents % 10 == 0) {
                        "$yuan.${cents / 10}"
                    } else {
                        "$yuan." + cents.toString().padStart(2, '0')
                    }
                    "${reward.name}将额外奖励 $amountText 元"
                }
                itemView.findViewById<TextView>(R.id.taskFollowReward).apply {
                    text = followRewardText.joinToString("\n")
                    // Hidden when the task has no follow rewards, so the card shows no empty line.
                    visibility = if (followRewardText.isEmpty()) View.GONE else View.VISIBLE
                }

                bindTaskView(itemView, currentTask)
                // Current cards wire both buttons to TaskCardClickListener with different integer
                // arguments; completed cards below wire only the enter button, with the same
                // argument 1.
                itemView.findViewById<View>(R.id.taskGrowthButton)
                    .setOnClickListener(TaskCardClickListener(this, currentTask, 0))
                itemView.findViewById<MaterialButton>(R.id.taskEnterButton)
                    .setOnClickListener(TaskCardClickListener(this, currentTask, 1))
                currentContainer.addView(itemView)
            }
            currentContainer.visibility = View.VISIBLE
        }

        // 已完成任务（仅在有数据时显示标题）
        val pastTitle     = findViewById<View>(R.id.pastTitle)
        val pastContainer = findViewById<LinearLayout>(R.id.pastTaskContainer)
        pastContainer.removeAllViews()
        pastTitle.visibility = if (completed.isEmpty()) View.GONE else View.VISIBLE
        for (pastTask in completed) {
            val itemView = layoutInflater.inflate(R.layout.item_past_task, pastContainer, false)
            itemView.findViewById<TextView>(R.id.taskName).text = pastTask.name
            bindTaskView(itemView, pastTask)
            val enterButton = itemView.findViewById<MaterialButton>(R.id.taskEnterButton)
            enterButton.setOnClickListener(TaskCardClickListener(this, pastTask, 1))
            pastContainer.addView(itemView)
        }

        // 空状态提示
        findViewById<View>(R.id.emptyText).visibility =
            if (tasks.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmField
        val taskComparator = TaskTieBreakComparator(2, SortKeyComparator(2))

        /**
         * Shows a modal dialog with the message and a single button that only closes it.
         */
        @JvmStatic
        fun showMessage(activity: TaskListActivity, message: String) {
            val builder = MaterialAlertDialogBuilder(activity)
            builder.setTitle("提示")
            builder.setMessage(message)
            builder.setPositiveButton("知道了", null)
            builder.show()
        }

        /** 填充单行任务项的周期和进度 */
        @JvmStatic
        fun bindTaskView(view: View, task: CallTask) {
            // Uses "start 至 end" only when both ends are non-blank, else task.period. Call hours
            // are joined with an en dash after blank ones are dropped, so start 9:00 with a blank
            // end gives just "9:00". The two parts are then joined with " · ", with blank parts
            // skipped.
            view.findViewById<TextView>(R.id.taskPeriod).text =
                listOf(
                    task.periodStart.takeIf { !it.isBlank() && !task.periodEnd.isBlank() }
                        ?.let { "$it 至 ${task.periodEnd}" } ?: task.period,
                    listOf(task.callTimeStart, task.callTimeEnd)
                        .filter { !it.isBlank() }.joinToString("–"),
                ).filter { !it.isBlank() }.joinToString(" · ")

            view.findViewById<TextView>(R.id.taskProgressLabel).text =
                "已完成 ${task.completedCount} / ${task.totalCount}"

            val progressBar = view.findViewById<LinearProgressIndicator>(R.id.taskProgressBar)
            // The maximum is kept at least 1, so a task with totalCount 0 still gets a valid bar,
            // and its progress is measured against that 1.
            progressBar.max      = if (task.totalCount < 1) 1 else task.totalCount
            progressBar.progress = task.completedCount
        }

        @JvmStatic
        fun bindComparison(
            rateView: TextView, compareView: TextView,
            rate: Double?, teamRate: Double?, labelWhenValid: Boolean, emptyText: String,
        ) {
            // With labelWhenValid false, both views show a dash. Otherwise a null rate gives a
            // dash plus emptyText, and a null teamRate gives the no-others text.
            rateView.text = if (labelWhenValid && rate != null) String.format("%.1f%%", rate) else "—"
            compareView.text = if (!labelWhenValid) "—" else when {
                rate == null -> emptyText
                teamRate == null -> "暂无他人"
                else -> {
                    // The difference is rounded to one decimal: rate 12.34 against team 10.0 gives
                    // 2.34 × 10 = 23.4, which rounds to 23 and becomes 2.3, shown as higher than
                    // others.
                    val delta = ((rate - teamRate) * 10).roundToInt() / 10.0
                    when {
                        // After rounding, any difference smaller than 0.05 is exactly zero, so
                        // this branch covers rates that round to the same tenth, such as 10.02
                        // against 10.0.
                        kotlin.math.abs(delta) < 0.05 -> "与他人持平"
                        delta > 0 -> "比他人高 ${String.format("%.1f", delta)}%"
                        else -> "比他人低 ${String.format("%.1f", kotlin.math.abs(delta))}%"
                    }
                }
            }
        }

        @JvmStatic
        fun inflateRateCard(inflater: LayoutInflater, label: String, cents: Long?): View {
            // Inflated without a parent, so its layout params come from whoever adds it, such as
            // buildRateRow.
            val card = inflater.inflate(R.layout.item_rate_card, null, false)
            card.findViewById<TextView>(R.id.rateLabel).text = label
            val valueView = card.findViewById<TextView>(R.id.rateValue)
            valueView.text = cents?.let { String.format("¥%.2f", it / 100.0) } ?: "—"
            valueView.textSize = 22f
            card.findViewById<TextView>(R.id.rateCompare).visibility = View.GONE
            return card
        }

        /** 填充昨日/今日的意向率与接通率对比卡片 */
        @JvmStatic
        fun inflateDayRates(inflater: LayoutInflater, rates: TaskRateComparison?): View {
            val root = inflater.inflate(R.layout.item_day_rates, null, false)

            // Null rates, or hasDayRates false, make bindComparison turn all four cells into
            // dashes.
            val hasRates = rates?.hasDayRates ?: false
            // The intention cell's empty text depends on the connect rate: with no connect rate it
            // says no calls were made that day, otherwise that calls were made but none connected.
            bindComparison(
                root.findViewById(R.id.yesterdayIntentionValue),
                root.findViewById(R.id.yesterdayIntentionCompare),
                rates?.yesterdayDayIntentionRate,
                rates?.yesterdayOthersIntentionRate,
                hasRates,
                if (rates?.yesterdayDayConnectRate == null) "昨日无拨打" else "昨日无接通",
            )
            bindComparison(
                root.findViewById(R.id.yesterdayConnectValue),
                root.findViewById(R.id.yesterdayConnectCompare),
                rates?.yesterdayDayConnectRate,
                rates?.yesterdayOthersConnectRate,
                hasRates,
                "昨日无拨打",
            )
            bindComparison(
                root.findViewById(R.id.todayIntentionValue),
                root.findViewById(R.id.todayIntentionCompare),
                rates?.todayIntentionRate,
                rates?.todayOthersIntentionRate,
                hasRates,
                if (rates?.todayConnectRate == null) "今日无拨打" else "今日无接通",
            )
            bindComparison(
                root.findViewById(R.id.todayConnectValue),
                root.findViewById(R.id.todayConnectCompare),
                rates?.todayConnectRate,
                rates?.todayOthersConnectRate,
                hasRates,
                "今日无拨打",
            )

            return root
        }
    }
}
