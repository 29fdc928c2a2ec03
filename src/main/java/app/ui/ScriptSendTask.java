/*
 * Uploads the recorded audio for a script through ApiClient. The outcome goes to the UI thread as
 * ScriptDrillResultTask mode 0, carrying either the value uploadScriptDrill returned or a Failure
 * that wraps the error.
 */
package app.ui;

import app.api.ApiClient;
import com.garletra.khb.ScriptDrillActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.result.Failure;

public final class ScriptSendTask implements Function0 {
    public final ScriptDrillActivity activity;
    public final byte[] wavData;
    public final String scriptId;

    public ScriptSendTask(ScriptDrillActivity activity, String scriptId, byte[] wavData) {
        this.activity = activity;
        this.scriptId = scriptId;
        this.wavData = wavData;
    }

    @Override
    public final Object invoke() {
        Object result;
        try {
            result = ApiClient.instance.uploadScriptDrill(this.scriptId, this.wavData);
        } catch (Throwable error) {
            // Every Throwable is caught, so a failed upload still posts a result task to the UI.
            result = new Failure(error);
        }
        ScriptDrillActivity activity = this.activity;
        activity.runOnUiThread(new ScriptDrillResultTask(activity, result, 0));
        return Unit.INSTANCE;
    }
}
