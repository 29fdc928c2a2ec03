package com.garletra.khb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiClient;
import app.ui.CallFailure;
import app.ui.CallSnapshot;
import app.ui.CallState;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 13: call a customer (the Workbench's start call: checks, the call's states, hang up, failure, recording). */
public class CallTest extends WorkbenchTestBase {

    @Test
    public void aCallRingsConnectsAndEndsLeavingItsRecording() throws Exception {
        WorkbenchActivity wb = readyWorkbench();
        grantMicrophone();
        wb.startButton.performClick();

        List<String> seen = new ArrayList<>();
        // seen.add always returns true, so the condition is just the status test. Every polled
        // status is still recorded, which lets the next line prove that ringing was shown.
        waitUntil("answered", () -> seen.add(text(wb, R.id.callStatusText)) && "通话中".equals(text(wb, R.id.callStatusText)));
        assertTrue(seen.toString(), seen.contains("对方振铃…"));
        assertTrue(wb.endButton.isEnabled());
        assertEquals(View.VISIBLE, wb.audioRouteButton.getVisibility());

        // Three seconds of looper time make the ended status read 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        wb.endButton.performClick();
        waitUntil("ended", () -> !wb.callActive);
        assertEquals("通话已结束 · 3 秒", text(wb, R.id.callStatusText));
        assertEquals(R.id.callStatusNormal, wb.callStatusGroup.getCheckedChipId());
        assertEquals("提交沟通结果并领取下一位", wb.saveNextButton.getText().toString());
        assertFalse("locked until the result is in", wb.startButton.isEnabled());

        File recording = wb.getRecordingFile();
        assertTrue(recording.getName(), recording.getName().matches("t1_c101_\\d+\\.split\\.wav"));
        // 44 bytes is the size of a standard WAV header, so the RIFF tag can be read once this
        // holds.
        waitUntil("recording written", () -> recording.length() >= 44);
        try (InputStream in = new FileInputStream(recording)) {
            assertArrayEquals("RIFF".getBytes(), in.readNBytes(4));
        }

        // A dial-pad call made now connects and ends without unlocking the customer's call.
        wb.keypadButton.performClick();
        AlertDialog pad = dialog("拨号盘");
        wb.pendingMessage = "13900000007";
        pad.findViewById(R.id.dialPadCall).performClick();
        waitUntil("dial-pad call answered", () -> "拨号盘通话中".equals(text(wb, R.id.callStatusText)));
        wb.endButton.performClick();
        waitUntil("dial-pad call ended", () -> !wb.callActive);
        assertFalse("still locked until the result is in", wb.startButton.isEnabled());
    }

    @Test
    public void aBusyCustomerFailsWithTheReasonAndNoRecording() throws Exception {
        login("agent02", "pass5678");
        ApiClient.instance.claimCustomer("t1"); // c101 goes to agent02, so agent01 gets c102 (busy)
        // Drops agent02's session before the workbench is readied.
        ApiClient.clearSession();
        WorkbenchActivity wb = readyWorkbench();
        assertEquals("c102", wb.currentCustomer.id);
        grantMicrophone();
        wb.startButton.performClick();

        waitUntil("failed", () -> !wb.callActive && text(wb, R.id.callStatusText).startsWith("呼叫失败"));
        // A call that never connected reports 0 seconds, with the reason's label after the colon.
        assertEquals("呼叫失败：客户占线 · 0 秒", text(wb, R.id.callStatusText));
        assertEquals(R.id.callStatusBusy, wb.callStatusGroup.getCheckedChipId());
        assertFalse("no intention for a call that did not connect", wb.findViewById(R.id.intentionInterested).isEnabled());
        assertFalse(wb.getRecordingFile().exists());
    }

    @Test
    public void failuresAreClassifiedByReasonThenCodeThenMessage() {
        // Built but not set up, so no lifecycle runs; only classifySipFailure is exercised.
        WorkbenchActivity wb = Robolectric.buildActivity(WorkbenchActivity.class).get();
        // The reason decides first, and a generic reason falls back to the code: Unknown with 408
        // gives NO_ANSWER labelled as a timeout. With no call at all, the code is parsed from the
        // message, so 486 gives BUSY, and an empty message gives UNKNOWN with no code.
        Object[][] cases = {
            // reason, code, message -> outcome, label, code
            {"Busy", 603, "", "BUSY", "客户占线", 603},
            {"DoNotDisturb", null, "", "DECLINED", "客户拒接", null},
            {"Gone", null, "", "INVALID_NUMBER", "号码无效或疑似空号", null},
            {"NotAnswered", null, "", "NO_ANSWER", "无人接听", null},
            {"IOError", null, "", "NETWORK_ERROR", "网络或线路故障", null},
            {"TemporarilyUnavailable", 480, "", "TEMP_UNAVAILABLE", "暂时无法接通", 480},
            {"Unknown", 408, "", "NO_ANSWER", "呼叫超时", 408},
            {"Unknown", 407, "", "FORBIDDEN", "认证失败（407）", 407},
            {"Unknown", 503, "", "NETWORK_ERROR", "线路服务异常", 503},
            {null, null, "SIP/2.0 486 Busy here", "BUSY", "客户占线", 486},
            {null, null, "", "UNKNOWN", "未接通（原因未知）", null},
        };
        for (Object[] c : cases) {
            // A null reason stands for no snapshot at all, which leaves only the message to
            // classify.
            CallSnapshot call = c[0] == null ? null : new CallSnapshot(1, CallState.Error, (String) c[0], (Integer) c[1], "phrase");
            CallFailure failure = wb.classifySipFailure(call, (String) c[2]);
            String what = c[0] + "/" + c[1] + "/" + c[2];
            assertEquals(what, c[3], failure.outcome);
            assertEquals(what, c[4], failure.label);
            assertEquals(what, c[5], failure.sipCode);
        }
        // When the failure is parsed from the message alone, the reason is reported as Unknown and
        // the phrase is the whole message.
        CallFailure fromMessage = wb.classifySipFailure(null, "SIP/2.0 486 Busy here");
        assertEquals("Unknown", fromMessage.sipReason);
        assertEquals("SIP/2.0 486 Busy here", fromMessage.sipPhrase);
    }

    @Test
    public void theChecksStopACallThatMayNotBePlaced() throws Exception {
        login("agent01", "pass1234");
        ApiClient.instance.claimCustomer("t1");
        ApiClient.instance.claimSipLine("t1");
        // The real session is fetched once and loaded; every later tap loads an altered copy of
        // it.
        JSONObject session = ApiClient.request(ApiClient.instance, "GET", "/api/session", null, 0, 56);
        ApiClient.loadSession(session);
        // From here on the server is out of reach: only the app's own checks answer.
        System.setProperty("khb.api.base", "http://127.0.0.1:9");
        WorkbenchActivity wb = openWorkbench(new Intent(app, WorkbenchActivity.class).putExtra("task_id", "t1"));
        assertEquals("c101", wb.currentCustomer.id);

        String start = task(session).getString("periodStart");
        String end = task(session).getString("periodEnd");
        assertEquals("该任务只允许已实名客服跟进", tapStart(wb, session, s -> {
            put(task(s), "requireIdentityVerified", true);
            put(s.optJSONObject("agent"), "identityVerified", false);
        }));
        assertEquals("暂无可用线路，请稍后重试", tapStart(wb, session, s -> s.remove("sipLine")));
        String yesterday = LocalDate.now().minusDays(1).toString();
        // An end date of yesterday means the task has ended, and the message shows the full
        // period.
        assertEquals("任务已结束（" + start + " 至 " + yesterday + "）", tapStart(wb, session, s -> put(task(s), "periodEnd", yesterday)));
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertEquals("任务尚未开始（" + tomorrow + " 至 " + end + "）", tapStart(wb, session, s -> put(task(s), "periodStart", tomorrow)));
        int weekday = LocalDate.now().getDayOfWeek().getValue();
        // getValue runs from 1 (Monday) to 7 (Sunday), so weekday % 7 + 1 is the next day, with
        // Sunday's 7 wrapping to Monday's 1. Today is therefore never allowed.
        JSONArray otherDays = new JSONArray().put(weekday % 7 + 1);
        // The message names the allowed day: charAt(weekday % 7) is that next day, so on Monday
        // (1), index 1 gives Tuesday's character.
        assertEquals("今天不在允许拨打的星期（" + "一二三四五六日".charAt(weekday % 7) + "）",
                tapStart(wb, session, s -> put(task(s), "callWeekdays", otherDays)));
        // A window from 00:00 to 00:00 leaves no time of day in which to call.
        assertEquals("当前不在允许拨打时段（00:00–00:00）", tapStart(wb, session, s -> {
            put(task(s), "callTimeStart", "00:00");
            put(task(s), "callTimeEnd", "00:00");
        }));

        waitUntil("line registered", SipClient::isRegistered);
        // The unchanged session passes the task checks, so the missing permission refuses the call
        // and a RECORD_AUDIO request is made.
        assertEquals("请允许麦克风权限后再次拨号", tapStart(wb, session, s -> { }));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(wb).getLastRequestedPermission().requestedPermissions[0]);
        grantMicrophone();
        // With permission granted, dropping the SIP registration leaves the line check as the one
        // that refuses.
        SipClient.unregister();
        waitUntil("line dropped", () -> !SipClient.isRegistered());
        assertEquals("通话线路未连接，请稍后重试", tapStart(wb, session, s -> { }));

        assertFalse(wb.callActive || wb.callAttempted || SipClient.hasLiveSipCall());
    }

    /** The server's task and agent as changed here, then a tap on "start call"; returns what the Workbench said. */
    private String tapStart(WorkbenchActivity wb, JSONObject session, Consumer<JSONObject> change) throws Exception {
        // The toString round trip gives a deep copy, so each change touches only this tap's
        // session and the original stays intact.
        JSONObject s = new JSONObject(session.toString());
        change.accept(s);
        ApiClient.loadSession(s);
        wb.startButton.performClick();
        // The latest toast holds the workbench's refusal.
        return toast();
    }

    private static JSONObject task(JSONObject session) {
        JSONArray tasks = session.optJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            if ("t1".equals(tasks.optJSONObject(i).optString("id"))) {
                return tasks.optJSONObject(i);
            }
        }
        throw new AssertionError("no t1");
    }

    /**
     * org.json's put throws a checked JSONException, so it is wrapped here to be callable from the
     * Consumer lambdas.
     */
    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
