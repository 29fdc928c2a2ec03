/*
 * Runs one of four unrelated actions, chosen by mode; the three stored objects are cast to
 * different types in each branch. Mode 0 asks to send an urge to follow up. Mode 1 resets two
 * audio gain sliders and saves the gains. Mode 2 appends a character to a pending message. Any
 * other mode exits the app.
 */
package app.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garletra.khb.IntentCustomersActivity;
import com.garletra.khb.SettingsActivity;
import com.garletra.khb.WorkbenchActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;

import java.util.concurrent.atomic.AtomicBoolean;

import app.api.IntentCustomer;
import app.api.UpdateManager;
import app.support.AudioGainPrefs;
import kotlin.text.StringsKt;

// Several unrelated click actions sharing one listener class; mode picks which one.
public final class MultiActionClickListener implements View.OnClickListener {

	/**
	 * The types of the three stored values depend entirely on mode, so a wrong pairing fails with
	 * a ClassCastException when the view is clicked.
	 */
	public final Object first;
	public final Object second;
	public final KeyEvent.Callback third;
	public final int mode;

	public MultiActionClickListener(Object first, Object second, KeyEvent.Callback third, int mode) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.mode = mode;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0: {
				IntentCustomersActivity customers = (IntentCustomersActivity) first;
				IntentCustomer customer = (IntentCustomer) second;
				MaterialButton button = (MaterialButton) third;
				// Customers already in the following-up set get no dialog.
				if (!customers.followingUpStatuses.contains(customer.customerId)) {
					// A missing cooldown counts as 0, so the dialog shows. With cooldownUntil
					// 10000 and a current time of 9000, 1000 remains and nothing is shown.
					Long cooldownUntil = customers.urgeUntilTimes.get(customer.callRecordId);
					// Only ask again once the previous urge's cooldown has run out
					if ((cooldownUntil != null ? cooldownUntil : 0L) - SystemClock.elapsedRealtime() <= 0L) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(customers);
						builder.setMessage("确定向企业群发送催跟进消息");
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("确定", new ClickAction(customers, customer, button, 0));
						builder.show();
					}
				}
				break;
			}
			case 1:
				((Slider) first).setValue(Math.round(2.0f * 10));
				((Slider) third).setValue(Math.round(1.4f * 10));
				AudioGainPrefs.setAudioGains((SettingsActivity) second, 2.0f, 1.4f);
				break;
			case 2: {
				final TextView display = (TextView) third;
				WorkbenchActivity workbench = (WorkbenchActivity) second;
				String message = workbench.pendingMessage;
				// Appending is refused only once the message reaches 20 characters, so a
				// 19-character message can still grow past 20 if the appended string is longer
				// than one character.
				if (message.length() >= 20) return;
				workbench.pendingMessage = message + (String) first;
				// A message made only of whitespace is shown as empty.
				display.setText(StringsKt.isBlank(workbench.pendingMessage) ? "" : workbench.pendingMessage);
				break;
			}
			default:
				((AtomicBoolean) first).set(true);
				((AlertDialog) second).dismiss();
				UpdateManager.exitApp((Activity) third);
				throw null; // exitApp() never returns normally
		}
	}
}
