/*
 * Covers the update offered at start when the test backend has a newer release. With install
 * permission refused, accepting the update leads to a permission prompt and the unknown-sources
 * settings for this package, and the APK is saved under files/updates by version code. After
 * permission is granted, the next resume starts the installer with a FileProvider URI and read
 * permission. A failed download offers retry or exit without leaving a file, and a last test
 * checks cleanup of cached APKs.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.api.UpdateManager;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 6: the app update (a newer release found at the start). */
public class UpdateTest extends AppTestBase {

    @Test
    public void newerReleaseIsDownloadedAndInstalledOnceInstallsAreAllowed() throws Exception {
        backend.setRelease(100, "1.0.99");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog update = dialog("发现新版本");
        assertTrue(String.join(" ", texts(update.getWindow().getDecorView())).contains("新版本 1.0.99"));
        // The update dialog takes the place of the login form: no login button exists while it is
        // up.
        assertTrue(start.get().findViewById(R.id.loginButton) == null);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        dialog("需要安装权限").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = started("install settings", next -> "android.settings.MANAGE_UNKNOWN_APP_SOURCES".equals(next.getAction()));
        assertEquals("package:com.garletra.khb", settings.getDataString());
        File apk = new File(app.getFilesDir(), "updates/100.apk");
        assertTrue(apk.length() > 0);

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The granted permission is picked up on resume, which is when the install intent must be
        // started.
        start.pause().resume();
        Intent install = started("installer", next -> Intent.ACTION_VIEW.equals(next.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.garletra.khb.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void failedDownloadOffersRetryOrExit() throws Exception {
        backend.setRelease(100, "1.0.99");
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog update = dialog("发现新版本");
        backend.stop();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog failed = dialog("下载失败");
        assertEquals("退出", failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retrying with the backend still stopped fails again, and a new dialog instance is shown
        // rather than the old one reused.
        assertNotSame(failed, dialog("下载失败"));
        assertFalse(new File(app.getFilesDir(), "updates/100.apk").exists());
    }

    @Test
    public void onlyDownloadsNewerThanTheInstalledVersionAreKept() throws Exception {
        File dir = new File(app.getFilesDir(), "updates");
        dir.mkdirs();
        for (String name : new String[] {"98.apk", "99.apk", "100.apk", "101.apk", "notes.txt"}) {
            new File(dir, name).createNewFile();
        }
        UpdateManager.cleanOldUpdates(app, 99);
        // With installed version 99, cleanup deletes 98.apk and 99.apk and keeps only newer
        // version codes, while notes.txt is not a numbered APK and stays.
        assertEquals(Set.of("100.apk", "101.apk", "notes.txt"), Set.of(dir.list()));
        // Among the kept APKs the highest version, 101, is returned.
        assertEquals("101.apk", UpdateManager.findNewerCachedApk(app, 99).getName());
    }
}
