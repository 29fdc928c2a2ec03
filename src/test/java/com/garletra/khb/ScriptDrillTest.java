/*
 * Tests the script drill against a simulated microphone gated by the speaking field: while it is
 * false the source returns no bytes, and while true it fills each buffer with a 440 Hz sine at
 * 16,000 samples per second. A take recorded in silence must be rejected as too short. A take
 * recorded with the tone must run until the activity stops itself at its size limit, with a valid
 * WAV header. It is then submitted and scored, and switching tabs shows the next script and hides
 * the score card.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

/** Job 19: the script drill (scripts loaded, read aloud and recorded as 16 kHz WAV up to its limit, submitted, scored). */
public class ScriptDrillTest extends AppTestBase {
    /** The microphone: silent until the agent speaks, then a steady voice-loud tone at 16 kHz. */
    private volatile boolean speaking;

    @After
    public void unplugMicrophone() {
        // Removes the source provider set in the test so it does not carry into later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void readAloudTakeIsRecordedToItsLimitSubmittedAndScored() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Returning 0 models silence; the first take below is made in this state and must
                // be rejected as too short.
                if (!speaking) {
                    return 0;
                }
                // Writes 16-bit little-endian PCM, low byte first, two bytes per sample, and the i
                // + 1 bound skips a trailing odd byte. The sample counter lives across reads, so
                // the wave stays continuous. At sample 10 the value is 8000 × sin(2π × 440 × 10 /
                // 16000) = 8000 × sin(1.728), about 7901.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                // Reports the whole requested size as read, even if the loop left an odd final
                // byte unwritten.
                return size;
            }
        });
        ScriptDrillActivity drill = fromDrawerMenu(loginThroughScreen("agent01", "pass1234"), R.id.nav_script_drill, ScriptDrillActivity.class);
        waitUntil("scripts loaded", () -> text(drill, R.id.scriptText).startsWith("您好，我是客服中心的坐席"));
        assertEquals("话术练习", text(drill, R.id.scriptLabel));
        assertEquals(View.GONE, drill.findViewById(R.id.scoreCard).getVisibility());

        View record = drill.findViewById(R.id.recordButton);
        record.performClick();
        assertEquals("完毕", text(drill, R.id.recordButton));
        record.performClick();
        assertEquals("录音太短，请再试一次", text(drill, R.id.recordHint));

        speaking = true;
        record.performClick();
        waitUntil("recording stopped at its size limit", () -> !drill.recording);
        // 1,920,000 bytes is 60 seconds at 16,000 two-byte samples per second (16000 × 2 × 60),
        // after the 44-byte WAV header.
        assertTrue(drill.wavData.length >= 44 + 1_920_000);
        assertEquals("RIFF", new String(drill.wavData, 0, 4));
        // Bytes 24 and 25 are the low half of the little-endian sample rate in a WAV header; 16000
        // is 0x3E80, so byte 24 is 0x80 and byte 25 is 0x3E.
        assertEquals(16000, (drill.wavData[24] & 0xff) | (drill.wavData[25] & 0xff) << 8);
        assertEquals(View.VISIBLE, drill.findViewById(R.id.reviewActions).getVisibility());

        drill.findViewById(R.id.submitButton).performClick();
        waitUntil("score shown", () -> drill.findViewById(R.id.scoreCard).getVisibility() == View.VISIBLE);
        assertEquals("100 分 · 已通过", text(drill, R.id.scoreTitle));
        assertEquals("没有识别到朗读内容", text(drill, R.id.scoreDetail));

        TabLayout tabs = view(drill, R.id.scriptTabs);
        tabs.getTabAt(1).select();
        assertEquals("感谢您的耐心接听，祝您生活愉快，再见。", text(drill, R.id.scriptText));
        assertFalse(drill.findViewById(R.id.scoreCard).isShown());
    }
}
