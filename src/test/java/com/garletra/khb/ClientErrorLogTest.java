/*
 * Checks that Java crashes, native crash files and process exits recorded before a restart are
 * sent to the backend as JSON reports in batches of eight, and that their files are then deleted.
 * The test seeds seven thread crashes, one native crash file and three exit records, restarts
 * twice, and expects nine reports: seven Java ones, the native one and one exit. The status-9 exit
 * and the eight-day-old one leave no report, as the total of nine shows.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

/** Job 27: crash and exit logs (Java crashes, native crash files and process exits saved as JSON, uploaded in batches of 8). */
public class ClientErrorLogTest extends AppTestBase {

    /**
     * Adds an exit record for this app's process, stamped ago milliseconds before now; its
     * description carries surrounding spaces.
     */
    private void exit(int reason, int status, long ago) {
        shadowOf(app.getSystemService(ActivityManager.class)).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(app.getPackageName()).setPid(4321).setReason(reason).setStatus(status)
                .setDescription(" killed by the system ").setTimestamp(System.currentTimeMillis() - ago).build());
    }

    @Test
    public void crashesNativeCrashesAndExitsAreReportedOnceInBatchesOfEight() throws Exception {
        for (int i = 0; i < 7; i++) {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("card 1234567 id 00012345");
            });
            crashing.start();
            // join waits for each crashing thread to end before the next one starts.
            crashing.join();
        }
        File nativeCrashes = new File(app.getFilesDir(), "native-crashes");
        nativeCrashes.mkdirs();
        Files.writeString(new File(nativeCrashes, "crash-1.txt").toPath(), "Fatal signal 11 (SIGSEGV)\nsignal=11 code=1\n#00 pc 0000 libkhb_sip.so\n");
        exit(ApplicationExitInfo.REASON_SIGNALED, 6, 60_000);
        exit(ApplicationExitInfo.REASON_SIGNALED, 9, 50_000);
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, an exit eight days old.
        exit(ApplicationExitInfo.REASON_CRASH, 1, 8L * 24 * 3600 * 1000);

        restartProcess();
        // Nine stored reports and a batch of eight: the first start sends eight, the second sends
        // the ninth.
        waitUntil("first batch uploaded", () -> backend.clientLogs().size() == 8);
        restartProcess();
        waitUntil("the rest uploaded", () -> backend.clientLogs().size() == 9);

        Map<String, JSONObject> byClass = new HashMap<>();
        for (JSONObject log : backend.clientLogs()) {
            byClass.put(log.getString("exceptionClass"), log);
        }
        assertEquals(Set.of("java.lang.IllegalStateException", "NativeCrash.SIGSEGV", "ProcessExit.SIGNALED"), byClass.keySet());
        assertEquals(7, backend.clientLogs().stream().filter(log -> log.optString("exceptionClass").startsWith("java.")).count());
        JSONObject crash = byClass.get("java.lang.IllegalStateException");
        assertEquals("card 1234567 id 00012345", crash.getString("message"));
        // The stack masks the seven-digit run as [number] while the message keeps the text as
        // thrown; the eight-digit run is left alone in both.
        assertTrue(crash.getString("stack"), crash.getString("stack").startsWith("java.lang.IllegalStateException: card [number] id 00012345"));
        assertEquals("1.0.98", crash.getString("versionName"));
        assertEquals("Fatal signal 11 (SIGSEGV)", byClass.get("NativeCrash.SIGSEGV").getString("message"));
        JSONObject exit = byClass.get("ProcessExit.SIGNALED");
        // The exit message is "signal " plus the status, then the description trimmed: status 6
        // gives "signal 6 killed by the system".
        assertEquals("signal 6 killed by the system", exit.getString("message"));
        assertTrue(exit.getString("stack").startsWith("pid=4321 timestamp="));

        waitUntil("sent reports removed", () -> new File(app.getFilesDir(), "client-logs").list().length == 0);
        assertEquals(List.of(), List.of(nativeCrashes.list()));
    }
}
