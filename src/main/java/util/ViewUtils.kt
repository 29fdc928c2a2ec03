package util

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.api.Agent
import app.support.DrawerHeaderBinder
import app.support.PhoneMasker
import app.support.ToolbarSetup
import app.support.ServerTimestamps

// The workbench's names for the shared screen helpers; each one hands on to the helper.

fun setupToolbarMenu(activity: Activity, toolbar: Toolbar) = ToolbarSetup.setup(activity, toolbar)

fun bindAgentHeader(header: View, agent: Agent?) = DrawerHeaderBinder.bind(header, agent)

fun String.formatDateTime(pattern: String): String = ServerTimestamps.format(this, pattern)

/** The customer's number as the workbench shows it: masked like everywhere else. */
fun String.formatPhone(): String = PhoneMasker.mask(this)
