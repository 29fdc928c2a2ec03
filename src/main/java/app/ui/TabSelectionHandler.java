/*
 * Updates the host activity's selection for the chosen tab and starts the matching work. The
 * leaderboard starts a LeaderboardLoader thread with a fresh request number. The script drill
 * resets the recording, binds the script and loads it on a new thread. The wallet re-renders
 * records for the tab position. Any exception, including JSONException from JSONObject.put, goes
 * to the caller unwrapped through rethrow.
 */
package app.ui;

import android.widget.TextView;

import com.garletra.khb.LeaderboardActivity;
import com.garletra.khb.R;
import com.garletra.khb.ScriptDrillActivity;
import com.garletra.khb.WalletActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * A shared tab-selection handler. mode 0 sets the leaderboard period, 1 the script drill, and any
 * other value the wallet record tab. host must be the matching activity, or the cast throws.
 */
public final class TabSelectionHandler implements TabLayout.OnTabSelectedListener {
    public final int mode;
    public final BaseActivity host;

    public TabSelectionHandler(BaseActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabEvent) {
        try {
            switch (this.mode) {
                case 0:
                    LeaderboardActivity leaderboardActivity = (LeaderboardActivity) this.host;
                    Object tag = tabEvent.getTag();
                    if (!(tag instanceof Integer)) {
                        tag = null;
                    }
                    Integer periodTag = (Integer) tag;
                    // A missing tag, or one that is not an Integer, falls back to period 1.
                    leaderboardActivity.selectedPeriod = periodTag != null ? periodTag.intValue() : 1;
                    leaderboardActivity.findViewById(R.id.contentScroll).scrollTo(0, 0);
                    int period = leaderboardActivity.selectedPeriod;
                    // requestCount is incremented on each selection and passed to the loader as
                    // its token; the third selection, for example, sends 3.
                    int requestSeq = leaderboardActivity.requestCount + 1;
                    leaderboardActivity.requestCount = requestSeq;
                    new Thread(new LeaderboardLoader(leaderboardActivity, period, requestSeq)).start();
                    return;
                case 1:
                    ScriptDrillActivity scriptDrillActivity = (ScriptDrillActivity) this.host;
                    // When there is no script entry for the tab's position, nothing changes.
                    JSONObject script = scriptDrillActivity.scripts.optJSONObject(tabEvent.getPosition());
                    if (script != null) {
                        String scriptId = script.optString("id");
                        // optString returns an empty string when there is no id key. Selecting a
                        // tab whose script id equals selectedId changes nothing.
                        if (!Intrinsics.areEqual(scriptId, scriptDrillActivity.selectedId)) {
                            // A running recording is stopped before wavData and the record state
                            // are cleared, so no audio from the previous script stays behind.
                            if (scriptDrillActivity.recording) {
                                scriptDrillActivity.stopRecording();
                            }
                            scriptDrillActivity.wavData = null;
                            scriptDrillActivity.resetRecordState();
                            scriptDrillActivity.selectedId = scriptId;
                            // The JSON passed to bindScript is rebuilt from the intro and label
                            // text now on screen plus the full scripts array. selectedId is
                            // already set to the new id by then.
                            JSONObject shownScript = new JSONObject().put("intro", ((TextView) scriptDrillActivity.findViewById(R.id.introText)).getText()).put("label", ((TextView) scriptDrillActivity.findViewById(R.id.scriptLabel)).getText()).put("scripts", scriptDrillActivity.scripts);
                            Intrinsics.checkNotNullExpressionValue(shownScript, "put(...)");
                            scriptDrillActivity.bindScript(shownScript);
                            Intrinsics.checkNotNull(scriptId);
                            // The arguments are start true, daemon false, no class loader, no name
                            // and default priority, so the ScriptDrillLoader thread starts at
                            // once.
                            ThreadsKt.thread(true, false, null, null, -1, new ScriptDrillLoader(scriptDrillActivity, scriptId));
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    WalletActivity walletActivity = (WalletActivity) this.host;
                    // The tab position goes straight into recordTab, so position 0 is the tab
                    // WalletCallbacks pages through on scroll.
                    walletActivity.recordTab = tabEvent.getPosition();
                    walletActivity.renderRecords();
                    return;
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tabEvent) {
        switch (this.mode) {
            default:
                Intrinsics.checkNotNullParameter(tabEvent, "tab");
                return;
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tabEvent) {
    }

    // rethrows checked exceptions such as JSONException without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original Throwable is thrown as is.
        // The RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
