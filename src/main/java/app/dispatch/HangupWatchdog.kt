package app.dispatch

import com.garletra.khb.WorkbenchActivity

/**
 * A Runnable the workbench posts; kind picks the job. Kind 15 (the only one used, the
 * workbench's ringTimeoutTask) is the hang-up watchdog: posted 8 s after the agent hangs up, it
 * ends the call screen if no SIP event has ended it by then. That is autoHangupTask's check, so
 * a call SIP still reports live is kept.
 */
class HangupWatchdog(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        val activity = target as WorkbenchActivity
        if (activity.callActive && activity.hangingUp) activity.autoHangupTask.run()
    }
}
