package app.support;

import android.content.Context;

import org.json.JSONObject;

import app.ui.CallDraft;
import app.result.Failure;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class CallDraftStore {
	/**
	 * A null taskId or customerId matches any draft; a non-null one must equal the stored value or
	 * nothing is removed.
	 */
	public static void clearDraft(Context context, String taskId, String customerId) {
		CallDraft draft = loadDraft(context);
		if (draft == null || (taskId != null && !draft.taskId.equals(taskId))) {
			return;
		}
		if (customerId != null && !draft.customerId.equals(customerId)) {
			return;
		}
		context.getSharedPreferences("call_draft", 0)
			.edit()
			.remove("draft")
			.apply();
	}

	/**
	 * Returns null when nothing is stored or the JSON cannot be parsed; parse failures never
	 * propagate.
	 */
	public static CallDraft loadDraft(Context context) {
		String draftJson = context.getSharedPreferences("call_draft", 0).getString("draft", null);
		if (draftJson == null) {
			return null;
		}
		Object parsed;
		try {
			parsed = new JSONObject(draftJson);
		} catch (Throwable th) {
			parsed = new Failure(th);
		}
		JSONObject jsonObj = parsed instanceof Failure ? null : (JSONObject) parsed;
		if (jsonObj == null) {
			return null;
		}
		String taskId = jsonObj.optString("taskId");
		String customerId = jsonObj.optString("customerId");
		Intrinsics.checkNotNull(taskId);
		if (StringsKt.isBlank(taskId)) {
			return null;
		}
		Intrinsics.checkNotNull(customerId);
		if (StringsKt.isBlank(customerId)) {
			return null;
		}
		// Missing booleans read as false and missing longs as 0.
		boolean optBoolean = jsonObj.optBoolean("attempted");
		boolean optBoolean2 = jsonObj.optBoolean("finished");
		boolean optBoolean3 = jsonObj.optBoolean("connected");
		long optLong = jsonObj.optLong("durationSeconds");
		long optLong2 = jsonObj.optLong("connectedAt");
		String optNonBlankString = optNonBlankString(jsonObj, "outcome");
		String optNonBlankString2 = optNonBlankString(jsonObj, "sipReason");
		int optInt = jsonObj.optInt("sipCode");
		Integer num = optInt;
		// A missing sipCode, JSON null or 0 all become null, so a code of 0 cannot survive a round
		// trip.
		if (!jsonObj.has("sipCode") || jsonObj.isNull("sipCode") || optInt == 0) {
			num = null;
		}
		return new CallDraft(taskId, customerId, optBoolean, optBoolean2, optBoolean3, optLong, optLong2, optNonBlankString, optNonBlankString2, num, optNonBlankString(jsonObj, "sipPhrase"), optNonBlankString(jsonObj, "recordingPath"), optNonBlankString(jsonObj, "callStatus"));
	}

	/**
	 * Missing keys, JSON null and the literal text "null" in any case all return null.
	 */
	public static String optNonBlankString(JSONObject jSONObject, String str) {
		if (!jSONObject.has(str) || jSONObject.isNull(str)) {
			return null;
		}
		String optString = jSONObject.optString(str);
		Intrinsics.checkNotNull(optString);
		if (StringsKt.isBlank(optString) || optString.equalsIgnoreCase("null")) {
			return null;
		}
		return optString;
	}
}
