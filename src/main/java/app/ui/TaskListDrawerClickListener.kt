/*
 * Handles taps in the task list's drawer by an integer code fixed at construction: open the
 * drawer, close it and open settings or referral, log out, or start an update check.
 */
package app.ui

import android.content.Intent
import android.view.View
import app.api.ApiClient
import app.api.UpdateManager
import com.garletra.khb.ReferralActivity
import com.garletra.khb.SettingsActivity
import com.garletra.khb.SipApplication
import com.garletra.khb.TaskListActivity

const val CLICK_OPEN_DRAWER = 0

const val CLICK_OPEN_SETTINGS = 1

const val CLICK_OPEN_REFERRAL = 2

const val CLICK_INITIATE_LOGOUT = 3

const val CLICK_RUN_UPDATE_CHECK = 4

class TaskListDrawerClickListener(
    private val activity: TaskListActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any code above 3, not just 4, falls to the background update check.
        when (action) {
            CLICK_OPEN_DRAWER -> activity.drawer.open()
            CLICK_OPEN_SETTINGS -> {
                activity.drawer.close()
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
            }
            CLICK_OPEN_REFERRAL -> {
                activity.drawer.close()
                activity.startActivity(Intent(activity, ReferralActivity::class.java))
            }
            CLICK_INITIATE_LOGOUT -> {
                // The session is cleared before forceLogout runs.
                ApiClient.clearSession()
                (activity.application as SipApplication).forceLogout(null)
            }
            else -> UpdateManager.startBackgroundCheck(activity)
        }
    }
}
