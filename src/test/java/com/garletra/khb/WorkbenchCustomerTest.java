package com.garletra.khb;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import app.api.ApiClient;

import org.junit.Test;

/** Job 11: the Workbench's customer (card, claim, skip). */
public class WorkbenchCustomerTest extends WorkbenchTestBase {

    @Test
    public void theClaimedCustomerIsShownMaskedAndCanBeSkippedForTheNext() throws Exception {
        WorkbenchActivity wb = enter("agent01", "pass1234", "保险续保回访").get();
        waitUntil("first customer", () -> "赵**".equals(text(wb, R.id.customerNameText)));
        assertEquals("c101", wb.currentCustomer.id);
        assertEquals("139****0001", text(wb, R.id.customerPhoneText));
        assertEquals("暂无接通记录", text(wb, R.id.customerLastCallTag));
        assertEquals("领取下一位", wb.saveNextButton.getText().toString());

        // Not dialled yet: "next" asks twice before the customer is skipped.
        wb.saveNextButton.performClick();
        dialog("尚未拨打客户").getButton(BUTTON_POSITIVE).performClick();
        dialog("再次确认").getButton(BUTTON_POSITIVE).performClick();
        waitUntil("next customer", () -> "钱**".equals(text(wb, R.id.customerNameText)));
        assertEquals("c102", wb.currentCustomer.id);

        // The skipped customer stays on the server, behind the others.
        login("agent02", "pass5678");
        assertEquals("c103", ApiClient.instance.claimCustomer("t1").customer.id);
    }
}
