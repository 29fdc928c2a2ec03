/*
 * Places a call to the first customer, ends it and rebuilds the workbench, then checks that the
 * unsubmitted result survives. It then steps through the form's checks in order until a valid
 * result is submitted and its recording is uploaded and deleted locally. A helper reads a
 * customer's stored result back from the server.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.chip.Chip;

import app.api.ApiClient;
import app.api.IntentCustomer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;

/** Job 14: the call result (form, draft kept, result reported, save and next). */
public class CallResultTest extends WorkbenchTestBase {

    @Test
    public void theResultIsKeptAsADraftThenSubmittedWithTheRecording() throws Exception {
        WorkbenchActivity wb = readyWorkbench();
        grantMicrophone();
        wb.startButton.performClick();
        waitUntil("answered", () -> "通话中".equals(text(wb, R.id.callStatusText)));
        // Lets two seconds of looper time pass, so the call lasts a while before hang-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        wb.endButton.performClick();
        waitUntil("ended", () -> !wb.callActive);
        // Taken before the rebuild, so the restored draft can be compared against the same file.
        File recording = wb.getRecordingFile();

        // The screen is built again (rotation, or the app back from the background): the draft is back.
        workbench.recreate();
        WorkbenchActivity again = workbench.get();
        waitUntil("draft restored", () -> "上次通话已结束，请提交结果".equals(text(again, R.id.callStatusText)));
        assertEquals("c101", again.currentCustomer.id);
        assertEquals(R.id.callStatusNormal, again.callStatusGroup.getCheckedChipId());
        assertEquals(recording, again.getRecordingFile());
        // Another call stays locked while a result is pending.
        assertFalse(again.startButton.isEnabled());

        // Each tap fixes one problem, which shows the order of the checks: call status first, then
        // intention for a connected call, then the note.
        again.callStatusGroup.clearCheck();
        again.saveNextButton.performClick();
        assertEquals("请选择通话状态", toast());
        again.callStatusGroup.check(R.id.callStatusNormal);
        again.saveNextButton.performClick();
        assertEquals("正常接通请选择客户意向", toast());
        again.intentionGroup.check(R.id.intentionInterested);
        again.saveNextButton.performClick();
        assertEquals("请填写客户备注", toast());

        again.noteInput.setText(" 想续保，下周再联系 ");
        again.genderGroup.check(R.id.genderFemale);
        ((Chip) withText(again.resultTagGroup, "考虑中")).setChecked(true);
        again.saveNextButton.performClick();
        // The next customer's name appears masked once the result is accepted.
        waitUntil("next customer", () -> "钱**".equals(text(again, R.id.customerNameText)));
        assertEquals("结果已提交，录音正在上传", toast());
        assertTrue(again.startButton.isEnabled());

        // The upload runs after the screen has moved on, so this polls the server's stored result.
        waitUntil("recording uploaded", () -> intentCustomer("c101").hasRecording);
        IntentCustomer result = intentCustomer("c101");
        assertEquals("INTERESTED", result.intention);
        // The spaces typed around the note are trimmed before it is saved.
        assertEquals("想续保，下周再联系", result.note);
        assertEquals(List.of("考虑中"), result.tagNames);
        waitUntil("uploaded file removed", () -> !recording.exists());
    }

    /**
     * Wraps the lookup's checked exceptions in AssertionError, so the helper can run inside a
     * waitUntil lambda.
     */
    private static IntentCustomer intentCustomer(String customerId) {
        try {
            for (IntentCustomer c : ApiClient.instance.getIntentCustomers()) {
                if (c.customerId.equals(customerId)) {
                    return c;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no intent customer " + customerId);
    }
}
