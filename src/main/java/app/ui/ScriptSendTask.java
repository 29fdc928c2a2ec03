package app.ui;

import app.api.ApiClient;
import com.garletra.khb.ScriptDrillActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.result.Failure;

/**
 * The upload runs on the calling thread. Success and failure both reach the UI thread as one
 * result object.
 */
public final class ScriptSendTask implements Function0 {
    public final ScriptDrillActivity activity;
    public final byte[] payload;
    public final String scriptText;

    public ScriptSendTask(ScriptDrillActivity scriptDrillActivity, String str, byte[] bArr) {
        this.activity = scriptDrillActivity;
        this.scriptText = str;
        this.payload = bArr;
    }

    @Override
    public final Object invoke() {
        Object objCreateFailure;
        try {
            objCreateFailure = ApiClient.instance.uploadScriptDrill(this.scriptText, this.payload);
        } catch (Throwable th) {
            // Any Throwable is caught here, so the UI callback also runs when the upload fails.
            objCreateFailure = new Failure(th);
        }
        ScriptDrillActivity scriptDrillActivity = this.activity;
        scriptDrillActivity.runOnUiThread(new ScriptDrillResultTask(scriptDrillActivity, objCreateFailure, 0));
        return Unit.INSTANCE;
    }
}
