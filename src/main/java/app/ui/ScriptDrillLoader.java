/*
 * Background job that fetches the script drill data and hands it to the main thread along with the
 * drill id. A failed or throwing request posts nothing, so the screen is left unchanged.
 */
package app.ui;

import com.garletra.khb.ScriptDrillActivity;

import org.json.JSONObject;

import app.api.ApiClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.result.Failure;
import app.dispatch.ThreeArgTask;

// Fetches the script drill data in the background and binds it on the main thread.
public final class ScriptDrillLoader implements Function0 {

	public final ScriptDrillActivity activity;
	public final String drillId;

	public ScriptDrillLoader(ScriptDrillActivity activity, String drillId) {
		this.activity = activity;
		this.drillId = drillId;
	}

	@Override
	public final Object invoke() {
		ScriptDrillActivity self = activity;
		Object response = null;
		try {
			// A Failure result and any thrown exception are both turned into null.
			Object result = ApiClient.request(
				ApiClient.instance, "GET", "/api/script-drill", null, 0, 56);
			if (result instanceof Failure) result = null;
			response = result;
		} catch (Throwable ignored) {}
		final JSONObject json = (JSONObject) response;
		if (json != null) {
			final String id = this.drillId;
			// The drill id captured at construction goes with the response to the UI-thread task.
			self.runOnUiThread(new ThreeArgTask(self, id, json, 11));
		}
		return Unit.INSTANCE;
	}
}
