/*
 * Keeps one call draft as a JSON string under the key draft in the private call_draft preferences.
 * loadDraft rebuilds a CallDraft and returns null for a missing, unparsable or incomplete entry.
 * clearDraft deletes the entry only when the draft it loads matches the given task and customer.
 */
package app.support;

import android.content.Context;

import org.json.JSONObject;

import app.ui.CallDraft;
import app.result.Failure;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class CallDraftStore {
	public static void clearDraft(Context context, String taskId, String customerId) {
		CallDraft draft = loadDraft(context);
		// A null taskId or customerId matches any draft. A stored entry that loadDraft cannot read
		// comes back as null, so it is left in place.
		if (draft == null || (taskId != null && !draft.taskId.equals(taskId))) {
			return;
		}
		if (customerId != null && !draft.customerId.equals(customerId)) {
			return;
		}
		context.getSharedPreferences("call_draft", Context.MODE_PRIVATE)
			.edit()
			.remove("draft")
			.apply();
	}

	public static CallDraft loadDraft(Context context) {
		String draftJson = context.getSharedPreferences("call_draft", Context.MODE_PRIVATE).getString("draft", null);
		if (draftJson == null) {
			return null;
		}
		Object parsed;
		// Any failure while parsing becomes a Failure and then null, so loadDraft returns null
		// instead of throwing.
		try {
			parsed = new JSONObject(draftJson);
		} catch (Throwable th) {
			parsed = new Failure(th);
		}
		JSONObject json = parsed instanceof Failure ? null : (JSONObject) parsed;
		if (json == null) {
			return null;
		}
		// optString gives an empty string for an absent key, and the blank checks below turn that
		// into a null result.
		String taskId = json.optString("taskId");
		String customerId = json.optString("customerId");
		Intrinsics.checkNotNull(taskId);
		if (StringsKt.isBlank(taskId)) {
			return null;
		}
		Intrinsics.checkNotNull(customerId);
		if (StringsKt.isBlank(customerId)) {
			return null;
		}
		boolean attempted = json.optBoolean("attempted");
		boolean finished = json.optBoolean("finished");
		boolean connected = json.optBoolean("connected");
		// Absent booleans and numbers fall back to false or 0 through the opt getters.
		long durationSeconds = json.optLong("durationSeconds");
		long connectedAt = json.optLong("connectedAt");
		String outcome = optNonBlankString(json, "outcome");
		String sipReason = optNonBlankString(json, "sipReason");
		int sipCode = json.optInt("sipCode");
		Integer sipCodeOrNull = sipCode;
		// A sipCode of 0 is treated like an absent one, so the draft holds null rather than 0.
		if (!json.has("sipCode") || json.isNull("sipCode") || sipCode == 0) {
			sipCodeOrNull = null;
		}
		return new CallDraft(taskId, customerId, attempted, finished, connected, durationSeconds, connectedAt, outcome, sipReason, sipCodeOrNull, optNonBlankString(json, "sipPhrase"), optNonBlankString(json, "recordingPath"), optNonBlankString(json, "callStatus"));
	}

	/**
	 * Returns null for a missing key, a JSON null, a blank value, or the literal text null in any
	 * letter case, such as "NULL".
	 */
	public static String optNonBlankString(JSONObject json, String key) {
		if (!json.has(key) || json.isNull(key)) {
			return null;
		}
		String value = json.optString(key);
		Intrinsics.checkNotNull(value);
		if (StringsKt.isBlank(value) || value.equalsIgnoreCase("null")) {
			return null;
		}
		return value;
	}
}
