/*
 * Handles three card actions, chosen by mode. Mode 0 expands the tapped intent-customer card and
 * collapses every other card with a short animation. Mode 1 opens a note dialog whose save
 * handling is attached when the dialog is shown. Any other mode checks that the customer can still
 * be called, then opens the workbench screen with the customer's details and follow-up history as
 * extras.
 */
package app.ui;

import android.content.Intent;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.garletra.khb.IntentCustomersActivity;
import com.garletra.khb.R;
import com.garletra.khb.WorkbenchActivity;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.IntentCustomer;
import app.api.IntentFollowEntry;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.result.Failure;

// Click actions on an intent-customer card: expand/collapse, add a note, or call back.
public final class IntentCustomerClickListener implements View.OnClickListener {
	public final IntentCustomersActivity activity;
	public final IntentCustomer customer;
	/**
	 * 0 expands or collapses, 1 adds a note, and any other value calls back.
	 */
	public final int mode;

	public IntentCustomerClickListener(IntentCustomersActivity activity, IntentCustomer customer, int mode) {
		this.activity = activity;
		this.customer = customer;
		this.mode = mode;
	}

	@Override
	public final void onClick(View v) {
		IntentCustomersActivity self = activity;
		switch (mode) {
			case 0:
				String expandedId = self.expandedCustomerId, cardKey = customer.callRecordId;
				boolean collapsing = Intrinsics.areEqual(expandedId, cardKey);
				// The player is released when this card is collapsing or when another card's audio
				// is loaded. For example, if card A is playing and card B is tapped, A's audio is
				// released; re-expanding the card that owns the loaded audio keeps it.
				if (collapsing || !Intrinsics.areEqual(self.currentAudioUrl, cardKey)) self.releasePlayer();
				expandedId = collapsing ? null : cardKey;
				LinearLayout customerList = (LinearLayout) self.findViewById(R.id.customerList);
				AutoTransition transition = new AutoTransition();
				transition.setDuration(120L);
				transition.setInterpolator(new AccelerateDecelerateInterpolator());
				// The transition must begin before the visibility changes below so that those
				// changes animate over 120 ms.
				TransitionManager.beginDelayedTransition(customerList, transition);
				self.expandedCustomerId = expandedId;
				int childCount = customerList.getChildCount();
				// Every card is updated, not just the tapped one, so the previously expanded card
				// collapses. Children that are not cards, or whose tag is not a String key, are
				// skipped.
				for (int i = 0; i < childCount; i++) {
					View child = customerList.getChildAt(i);
					MaterialCardView card = child instanceof MaterialCardView ? (MaterialCardView) child : null;
					if (card == null) continue;
					Object tag = card.getTag();
					String key = tag instanceof String ? (String) tag : null;
					if (key == null) continue;
					// After a collapse the stored id is null, so no card matches and all cards
					// close.
					boolean expanded = key.equals(self.expandedCustomerId);
					card.findViewById(R.id.intentDetail).setVisibility(expanded ? View.VISIBLE : View.GONE);
					self.applyCardStrokeAnimated(card, expanded, true);
				}
				break;
			case 1:
				EditText noteInput = new EditText(self);
				noteInput.setHint("写下这一次备注");
				noteInput.setMinLines(3);
				noteInput.setMaxLines(6);
				noteInput.setGravity(Gravity.TOP);
				// Notes are capped at 500 characters.
				noteInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
				int padding = self.dp(16);
				noteInput.setPadding(padding, padding, padding, padding);
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(self);
				builder.setTitle("添加备注");
				builder.setView(noteInput);
				builder.setNegativeButton("取消", null);
				// Save gets no listener here; NoteDialogShowListener receives the input, dialog and
				// customer once the dialog is shown.
				builder.setPositiveButton("保存", null);
				AlertDialog dialog = builder.create();
				dialog.setOnShowListener(new NoteDialogShowListener(noteInput, self, dialog, customer));
				dialog.show();
				break;
			default:
				// Both the phone and the task id are required; a blank value stops here with a
				// toast.
				if (StringsKt.isBlank(customer.phone) || StringsKt.isBlank(customer.taskId)) { self.showToast("客户号码缺失，无法拨打"); break; }
				boolean taskAvailable;
				// Any exception from the lookup counts as unavailable, the same as a Failure result.
				try {
					// The task lookup runs synchronously inside the click handler, before the
					// screen opens.
					taskAvailable = !(ApiClient.getTask(customer.taskId) instanceof Failure);
				} catch (Throwable e) {
					taskAvailable = false;
				}
				if (!taskAvailable) { self.showToast("任务已不在当前账号下，暂时不能拨打"); break; }
				Intent intent = new Intent(self, WorkbenchActivity.class);
				intent.putExtra("task_id", customer.taskId);
				intent.putExtra("callback", true);
				intent.putExtra("customer_id", customer.customerId);
				intent.putExtra("customer_name", customer.customerName);
				intent.putExtra("customer_phone", customer.phone);
				intent.putExtra("agent_note", customer.note);
				// Tag names are joined with "、" into one string and not truncated, since the limit
				// is -1.
				intent.putExtra("agent_tags", CollectionsKt.joinToString(customer.tagNames, "、", "", "", -1, "...", null));
				intent.putExtra("intention_label", customer.intentionLabel);
				intent.putExtra("completed_at", customer.completedAt);
				// Each follow-up entry is serialized to a JSON object, and the whole array is
				// passed as one string extra.
				JSONArray followEntries = new JSONArray();
				ArrayList<IntentFollowEntry> entries = customer.entries;
				try {
					for (IntentFollowEntry entry : entries) {
						followEntries.put(new JSONObject()
							.put("staffName", entry.staffName)
							.put("status", entry.status)
							.put("tagName", entry.tagName)
							.put("createdAt", entry.createdAt)
							.put("followSuccess", entry.followSuccess));
					}
				} catch (JSONException e) {
					// A JSONException is rethrown unchecked, not caught.
					throw sneakyThrow(e);
				}
				intent.putExtra("follow_entries", followEntries.toString());
				self.startActivity(intent);
				break;
		}
	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
