/*
 * Works in a ready workbench. The first test sends the preselected SMS template, whose button
 * stays disabled until the send ends and the masked number is shown. It then picks a second
 * template that is refused as not yet approved, and switches call scripts. The second test drives
 * the dial pad: a too-short entry is refused, an eleven-digit number is dialed, the audio route is
 * set to the speaker, and the call is ended.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

/** Job 15: SMS and scripts (SMS templates, call scripts, dial pad, audio route picker). */
public class SmsAndScriptsTest extends WorkbenchTestBase {

    @Test
    public void anApprovedTemplateIsSentAndScriptsCarryTheAgentsNumber() {
        WorkbenchActivity wb = readyWorkbench();
        assertEquals("尊敬的客户，您的保单即将到期，详询057188880001。", text(wb, R.id.smsPreviewText));
        wb.sendSmsButton.performClick();
        assertFalse(wb.sendSmsButton.isEnabled());
        waitUntil("sent", () -> wb.sendSmsButton.isEnabled());
        assertEquals("发送成功 · 139****0001", text(wb, R.id.smsStatusText));

        // Selects position 1 by invoking the spinner's item listener directly instead of opening
        // its drop-down.
        wb.smsTemplateSpinner.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("续保享九折，回复1了解详情。", text(wb, R.id.smsPreviewText));
        wb.sendSmsButton.performClick();
        assertEquals("该模板尚未通过短信平台审核，暂时不能发送", toast());

        assertEquals("开场白", wb.callScriptSpinner.getText().toString());
        // The opening script already has the agent's job number K1001 filled in.
        assertEquals("您好，我是工号K1001的客服，来电是想跟您确认一下保单续保的事情。", text(wb, R.id.callScriptContentText));
        wb.callScriptSpinner.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("异议处理", wb.callScriptSpinner.getText().toString());
        assertEquals("理解您的顾虑，续保方案今年有新的优惠，我简单跟您说一下。", text(wb, R.id.callScriptContentText));
    }

    @Test
    public void theDialPadCallsATypedNumberAndTheAudioRouteCanBePicked() {
        WorkbenchActivity wb = readyWorkbench();
        grantMicrophone();
        wb.keypadButton.performClick();
        AlertDialog pad = dialog("拨号盘");
        TextView number = pad.findViewById(R.id.dialPadNumber);
        for (int key : new int[] {R.id.dialKey1, R.id.dialKey2, R.id.dialKey7}) {
            pad.findViewById(key).performClick();
        }
        // Keys 1, 2 and 7 and then one backspace drop the last digit, leaving "12".
        pad.findViewById(R.id.dialPadBackspace).performClick();
        assertEquals("12", number.getText().toString());
        pad.findViewById(R.id.dialPadCall).performClick();
        assertEquals("请输入要拨打的号码", toast());
        assertTrue(pad.isShowing());

        // Two backspaces empty the field before the full number is typed.
        pad.findViewById(R.id.dialPadBackspace).performClick();
        pad.findViewById(R.id.dialPadBackspace).performClick();
        for (char digit : "13900000007".toCharArray()) {
            // digit - '0' turns each character into an index into the key array ordered 0 to 9, so
            // '7' gives 7 and clicks dialKey7.
            pad.findViewById(new int[] {R.id.dialKey0, R.id.dialKey1, R.id.dialKey2, R.id.dialKey3, R.id.dialKey4,
                    R.id.dialKey5, R.id.dialKey6, R.id.dialKey7, R.id.dialKey8, R.id.dialKey9}[digit - '0']).performClick();
        }
        pad.findViewById(R.id.dialPadCall).performClick();
        assertFalse(pad.isShowing());
        waitUntil("answered", () -> "拨号盘通话中".equals(text(wb, R.id.callStatusText)));

        AudioManager audio = app.getSystemService(AudioManager.class);
        // Only the built-in speaker is reported as an output, so it is the first entry in the
        // route list.
        shadowOf(audio).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        wb.audioRouteButton.performClick();
        AlertDialog routes = dialog("选择播放通道");
        assertEquals("扬声器", routes.getListView().getAdapter().getItem(0).toString());
        routes.getListView().performItemClick(null, 0, 0);
        assertFalse(routes.isShowing());
        assertEquals("扬声器", wb.audioRouteButton.getText().toString());

        wb.endButton.performClick();
        waitUntil("ended", () -> !wb.callActive);
        assertEquals("拨号盘已挂断", text(wb, R.id.callStatusText));
        // Ending a dial-pad call leaves the start button enabled, because that call does not stand
        // in for the customer's call.
        assertTrue("a dial-pad call leaves the customer's call to be made", wb.startButton.isEnabled());
    }
}
