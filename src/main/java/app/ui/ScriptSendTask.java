package app.ui;

import app.api.ApiClient;
import com.garletra.khb.ScriptDrillActivity;

/**
 * The upload runs on the calling thread. Success and failure both reach the UI thread as one
 * result object.
 */
public final class ScriptSendTask implements m5.a_2 {
    public final ScriptDrillActivity activity;
    public final byte[] payload;
    public final String scriptText;

    public ScriptSendTask(ScriptDrillActivity scriptDrillActivity, String str, byte[] bArr) {
        this.activity = scriptDrillActivity;
        this.scriptText = str;
        this.payload = bArr;
    }

    @Override
    public final Object a() {
        Object objCreateFailure;
        try {
            objCreateFailure = ApiClient.instance.uploadScriptDrill(this.scriptText, this.payload);
        } catch (Throwable th) {
            // Any Throwable is caught here, so the UI callback also runs when the upload fails.
            objCreateFailure = new b5.b(th);
        }
        ScriptDrillActivity scriptDrillActivity = this.activity;
        scriptDrillActivity.runOnUiThread(new ScriptResultRunnable(scriptDrillActivity, objCreateFailure, 0));
        return b5.g_2.a;
    }
}
