package app.ui;

import com.garletra.khb.ScriptDrillActivity;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * Maps a list index to the id of the script drill's script at that index, so the joined ids key
 * the tab strip. kind is kept but not read; 4 is the only value passed.
 */
public final class ScriptIdByIndex implements Function1<Integer, CharSequence> {
    public final int kind;
    public final Object target;

    public ScriptIdByIndex(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final CharSequence invoke(Integer index) {
        JSONObject script = ((ScriptDrillActivity) target).scripts.optJSONObject(index);
        return script == null ? "" : script.optString("id");
    }
}
