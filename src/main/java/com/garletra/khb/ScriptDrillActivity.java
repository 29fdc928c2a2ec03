/*
 * Records the user reading the selected script aloud as 16 kHz mono 16-bit PCM, wraps the audio in
 * a WAV header, and shows the available scripts as tabs along with the latest scoring result. The
 * record button switches between startRecording and stopRecording. startRecording opens an
 * AudioRecord, creates pcmBuffer and passes the session and stream to a RecordingTask on a new
 * thread. stopRecording clears the recorder fields, takes the buffered bytes and either rejects a
 * short take or builds wavData. resetRecordState returns the screen to the record stage and drops
 * wavData. bindScript fills the intro, tabs, script text and score card from a JSON payload.
 */
package com.garletra.khb;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.login.LoginSetupTask;
import androidx.core.content.ContextCompat;

import app.ui.ScriptIdByIndex;

import app.dispatch.UiDispatchTask;

import app.support.PaddingUtils;

import app.ui.BaseActivity;
import app.ui.RecordingTask;
import app.ui.ScriptDrillClickListener;
import app.ui.TabSelectionHandler;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScriptDrillActivity extends BaseActivity {

    /**
     * Script list on screen, at most five entries after bindScript; it starts empty, so
     * findSelectedScript returns null before the first bind.
     */
    public JSONArray scripts = new JSONArray();
    /**
     * Id of the chosen script; an empty string means none is chosen, and bindScript then takes the
     * first script's id.
     */
    public String selectedId = "";
    /**
     * Set only between a successful startRecording and the next stopRecording; stopRecording nulls
     * it before stopping the session.
     */
    public AudioRecord recorder = null;
    public boolean recording = false;
    /**
     * The same stream object is handed to the RecordingTask, and stopRecording reads it once and
     * nulls it.
     */
    public ByteArrayOutputStream pcmBuffer = null;
    /**
     * A complete WAV file (44-byte header plus PCM) after a long enough take; null while
     * recording, after a reset, or after a rejected take.
     */
    public byte[] wavData = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_script_drill);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.recordBar), false);
        MaterialButton recordButton = findViewById(R.id.recordButton);
        // A tap while recording stops it. Otherwise recording starts only if RECORD_AUDIO is
        // granted; if not, permission is requested and recording starts from
        // onRequestPermissionsResult.
        recordButton.setOnClickListener(v -> {
            if (recording) {
                stopRecording();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                // Request code 41 must match the check in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 41);
            }
        });
        MaterialButton retryButton = findViewById(R.id.retryButton);
        retryButton.setOnClickListener(v -> resetRecordState());
        MaterialButton submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new ScriptDrillClickListener(this, 3));
        // Start in the record stage with no pending WAV.
        resetRecordState();
    }

    @Override
    public final void onPause() {
        // Leaving the foreground ends the take, which releases the microphone and keeps or rejects
        // the audio just as a manual stop does.
        if (recording) {
            stopRecording();
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 41 starts recording; a denial or an empty result (a cancelled
        // dialog) leaves the screen as it was.
        if (requestCode == 41 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs LoginSetupTask on a newly started, non-daemon thread on every resume.
        ThreadsKt.thread(true, false, null, null, -1, (Function0) new LoginSetupTask(this, 2));
    }

    /**
     * Linear search by id. When nothing matches, including when selectedId is empty, it returns
     * the first script; it returns null only if scripts is empty or its first entry is not an
     * object.
     */
    public final JSONObject findSelectedScript() {
        for (int i = 0; i < scripts.length(); i++) {
            JSONObject script = scripts.optJSONObject(i);
            if (script != null && Objects.equals(script.optString("id"), selectedId)) {
                return script;
            }
        }
        return scripts.optJSONObject(0);
    }

    public final void stopRecording() {
        // Both fields are cleared before the session is stopped, so the button and onPause see the
        // stopped state even if stop() throws.
        recording = false;
        AudioRecord recordingSession = recorder;
        recorder = null;
        if (recordingSession != null) {
            // AudioRecord.stop() can throw IllegalStateException; it is swallowed so release()
            // still runs.
            try {
                recordingSession.stop();
            } catch (Throwable ignored) {
            }
        }
        if (recordingSession != null) {
            recordingSession.release();
        }
        // Takes a snapshot of the captured PCM and nulls the field, so a second stop sees an empty
        // take.
        byte[] pcm = pcmBuffer == null ? new byte[0] : pcmBuffer.toByteArray();
        pcmBuffer = null;
        findViewById(R.id.pulseInner).animate().cancel();
        findViewById(R.id.pulseOuter).animate().cancel();
        findViewById(R.id.pulseInner).setAlpha(0f);
        findViewById(R.id.pulseOuter).setAlpha(0f);
        // 16000 bytes is 8000 16-bit samples, which is 0.5 s at 16 kHz. Anything shorter is
        // discarded and a retry hint is shown.
        if (pcm.length < 16000) {
            resetRecordState();
            ((TextView) findViewById(R.id.recordHint)).setText("\u5f55\u97f3\u592a\u77ed\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21");
            return;
        }
        // 44-byte WAV header for 16 kHz mono 16-bit PCM
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.UTF_8));
        // The RIFF size is the file length minus 8, that is 36 more header bytes plus the data;
        // for example, 32000 PCM bytes give 32036.
        header.putInt(36 + pcm.length);
        header.put("WAVE".getBytes(StandardCharsets.UTF_8));
        header.put("fmt ".getBytes(StandardCharsets.UTF_8));
        // The fmt chunk is 16 bytes long, with format tag 1 (integer PCM) and 1 channel.
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) 1);
        header.putInt(16000);
        // Byte rate is 16000 Hz × 1 channel × 2 bytes = 32000, and block align is 2 bytes per
        // frame. These values must match the AudioRecord settings in startRecording.
        header.putInt(32000);
        header.putShort((short) 2);
        header.putShort((short) 16);
        header.put("data".getBytes(StandardCharsets.UTF_8));
        header.putInt(pcm.length);
        // Copies the header into an array sized for the whole file, then places the PCM from
        // offset 44.
        byte[] result = Arrays.copyOf(header.array(), 44 + pcm.length);
        System.arraycopy(pcm, 0, result, 44, pcm.length);
        wavData = result;
        // Hides the record stage and shows the review actions (retry and submit).
        findViewById(R.id.recordStage).setVisibility(View.GONE);
        findViewById(R.id.reviewActions).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.recordHint)).setText("\u53ef\u4ee5\u518d\u6765\u4e00\u6b21\uff0c\u6ee1\u610f\u540e\u63d0\u4ea4");
    }

    public final void resetRecordState() {
        // Resets only wavData and the views; recorder, recording and pcmBuffer are left untouched.
        wavData = null;
        findViewById(R.id.recordStage).setVisibility(View.VISIBLE);
        findViewById(R.id.reviewActions).setVisibility(View.GONE);
        ((MaterialButton) findViewById(R.id.recordButton)).setText("\u5f55\u97f3");
        ((TextView) findViewById(R.id.recordHint)).setText("\u70b9\u4e0b\u9762\u7684\u6309\u94ae\uff0c\u5bf9\u7740\u624b\u673a\u8bfb\u51fa\u4e0a\u9762\u7684\u8bdd\u672f");
    }

    public final void bindScript(JSONObject data) {
        ((TextView) findViewById(R.id.introText)).setText(data.optString("intro"));
        ((TextView) findViewById(R.id.scriptLabel)).setText(data.optString("label"));
        // A missing or non-array "scripts" value becomes an empty list.
        scripts = data.optJSONArray("scripts") == null ? new JSONArray() : data.optJSONArray("scripts");
        // Show at most five scripts
        if (scripts.length() > 5) {
            JSONArray firstFive = new JSONArray();
            for (int i = 0; i < 5; i++) {
                firstFive.put(scripts.optJSONObject(i));
            }
            scripts = firstFive;
        }
        // If no script resolves, the selection is cleared. If none has been chosen yet, the first
        // script's id is taken. A non-empty id that matches nothing is kept, and
        // findSelectedScript then falls back to the first script.
        JSONObject current = findSelectedScript();
        if (current == null) {
            selectedId = "";
        } else if (TextUtils.isEmpty(selectedId)) {
            JSONObject fallback = scripts.optJSONObject(0);
            selectedId = fallback == null ? "" : fallback.optString("id");
        }
        TabLayout tabs = findViewById(R.id.scriptTabs);
        // The tab card shows only when there are two or more scripts.
        findViewById(R.id.scriptTabCard).setVisibility(scripts.length() > 1 ? View.VISIBLE : View.GONE);
        // The key joins one ScriptIdByIndex value per script index with "|". Tabs are rebuilt only
        // when it differs from the key stored in the TabLayout tag, so binding the same list again
        // keeps the existing tabs.
        String tabKey = CollectionsKt.joinToString(RangesKt.until(0, scripts.length()), "|", "", "", -1, "...", new ScriptIdByIndex(4, this));
        if (!Objects.equals(tabs.getTag(), tabKey)) {
            tabs.setTag(tabKey);
            // The old listener is removed before the tabs are torn down, and the new one is added
            // only after every tab exists, so the rebuild fires no stale selection callbacks.
            tabs.clearOnTabSelectedListeners();
            tabs.removeAllTabs();
            int selectedIndex = 0;
            for (int i = 0; i < scripts.length(); i++) {
                JSONObject script = scripts.optJSONObject(i);
                // Entries that are not JSON objects get no tab.
                if (script == null) {
                    continue;
                }
                TabLayout.Tab tab = tabs.newTab();
                String title = script.optString("title");
                // Untitled scripts get a numbered label based on a 1-based index; for example,
                // index 2 shows 3.
                tab.setText(TextUtils.isEmpty(title) ? "\u8bdd\u672f " + (i + 1) : title);
                tabs.addTab(tab, false);
                if (Objects.equals(script.optString("id"), selectedId)) {
                    selectedIndex = i;
                }
            }
            tabs.addOnTabSelectedListener(new TabSelectionHandler(this, 1));
            TabLayout.Tab selected = tabs.getTabAt(selectedIndex);
            if (selected != null) {
                selected.select();
            }
        } else {
            // With an unchanged list, finds the array index of selectedId, defaulting to 0, and
            // selects that tab only if it is not already selected.
            Integer target = null;
            for (int i : RangesKt.until(0, scripts.length())) {
                JSONObject script = scripts.optJSONObject(i);
                if (Objects.equals(script == null ? null : script.optString("id"), selectedId)) {
                    target = i;
                    break;
                }
            }
            int value = target == null ? 0 : target;
            if (tabs.getSelectedTabPosition() != value) {
                TabLayout.Tab next = tabs.getTabAt(value);
                if (next != null) {
                    next.select();
                }
            }
        }
        JSONObject script = findSelectedScript();
        ((TextView) findViewById(R.id.scriptText)).setText(script == null ? "\u7ba1\u7406\u5458\u8fd8\u6ca1\u6709\u914d\u7f6e\u8bdd\u672f" : (TextUtils.isEmpty(script.optString("text")) ? "\u7ba1\u7406\u5458\u8fd8\u6ca1\u6709\u914d\u7f6e\u8bdd\u672f" : script.optString("text")));
        JSONObject attempt = script == null ? null : script.optJSONObject("attempt");
        View card = findViewById(R.id.scoreCard);
        // With no attempt on the selected script, the score card stays hidden.
        if (attempt == null) {
            card.setVisibility(View.GONE);
            return;
        }
        card.setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.scoreTitle);
        TextView detail = findViewById(R.id.scoreDetail);
        String scoreStatus = attempt.optString("status");
        // SCORED shows the score with a pass or fail label in the success or warning colour, plus
        // the transcript. FAILED shows the server error or a default in the danger colour. Any
        // other status, including an empty one, is shown as pending.
        if (Objects.equals(scoreStatus, "SCORED")) {
            boolean passed = attempt.optBoolean("passed");
            // optInt yields 0 when "score" is absent, so a scored attempt without a number shows
            // 0.
            title.setText(attempt.optInt("score") + " \u5206 \u00b7 " + (passed ? "\u5df2\u901a\u8fc7" : "\u672a\u901a\u8fc7"));
            title.setTextColor(getColor(passed ? R.color.success : R.color.warning));
            String transcript = attempt.optString("transcript");
            detail.setText(TextUtils.isEmpty(transcript) ? "\u6ca1\u6709\u8bc6\u522b\u5230\u6717\u8bfb\u5185\u5bb9" : "\u8bc6\u522b\u5230\uff1a" + transcript);
        } else if (Objects.equals(scoreStatus, "FAILED")) {
            title.setText("\u8fd9\u6b21\u6ca1\u6709\u8bc4\u4e0a");
            title.setTextColor(getColor(R.color.danger));
            String message = attempt.optString("error");
            detail.setText(TextUtils.isEmpty(message) ? "\u8bf7\u518d\u5f55\u4e00\u6b21" : message);
        } else {
            title.setText("\u6b63\u5728\u8bc4\u5206");
            title.setTextColor(getColor(R.color.brand_primary));
            detail.setText("\u7a0d\u540e\u56de\u6765\u67e5\u770b\u8bc4\u5206");
        }
    }

    /**
     * Puts the view at alpha 0.55 and scale 1, then grows it to 1.7× while fading to 0 over 1200
     * ms after the delay. stopRecording cancels this and forces alpha back to 0.
     */
    public final void animatePulse(View view, long delay) {
        view.animate().cancel();
        view.setAlpha(0.55f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.animate()
                .scaleX(1.7f)
                .scaleY(1.7f)
                .alpha(0f)
                .setStartDelay(delay)
                .setDuration(1200)
                .withEndAction(new UiDispatchTask(this, 15, view))
                .start();
    }

    public final void startRecording() {
        // The read size is the larger of 16000 bytes (0.5 s) and the platform minimum.
        // getMinBufferSize returns a negative error code for unsupported settings, and max keeps
        // 16000 in that case. AudioRecord gets twice the read size.
        int minBufferSize = Math.max(16000, AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord recordingSession = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        // If initialization fails, the session is released and a dialog is shown. No field is
        // changed, so recording stays false.
        if (recordingSession.getState() != AudioRecord.STATE_INITIALIZED) {
            recordingSession.release();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage("\u9ea6\u514b\u98ce\u6ca1\u6709\u51c6\u5907\u597d");
            builder.setPositiveButton("\u77e5\u9053\u4e86", null);
            builder.show();
            return;
        }
        // pcmBuffer and recorder are assigned before capture starts, so a stop or pause at any
        // point finds consistent state.
        wavData = null;
        pcmBuffer = new ByteArrayOutputStream();
        recorder = recordingSession;
        recording = true;
        recordingSession.startRecording();
        findViewById(R.id.recordStage).setVisibility(View.VISIBLE);
        findViewById(R.id.reviewActions).setVisibility(View.GONE);
        ((MaterialButton) findViewById(R.id.recordButton)).setText("\u5b8c\u6bd5");
        ((TextView) findViewById(R.id.recordHint)).setText("\u6b63\u5728\u5f55\u97f3\uff0c\u8bfb\u5b8c\u540e\u70b9\u5b8c\u6bd5");
        animatePulse(findViewById(R.id.pulseInner), 0L);
        // The outer ring trails the inner one by 500 ms.
        animatePulse(findViewById(R.id.pulseOuter), 500L);
        // The read buffer is half the AudioRecord internal buffer.
        byte[] buffer = new byte[minBufferSize];
        ByteArrayOutputStream outputStream = pcmBuffer;
        // The thread gets this session and stream directly rather than through the fields, which
        // stopRecording nulls.
        ThreadsKt.thread(true, false, null, null, -1, new RecordingTask(this, recordingSession, buffer, outputStream));
    }
}
