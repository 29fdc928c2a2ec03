/*
 * Walks the identity check from the profile of an unverified agent. A denied camera permission is
 * reported, and a blank ID photo yields no name or number and blocks submission. A photo with both
 * lines fills them in, comes back with a red watermark, and is accepted by the server, which then
 * marks the agent verified.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import app.api.ApiClient;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Job 22: the identity check (camera permission, ID photo, text recognition, watermark, submit). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityTest extends AppTestBase {

    /**
     * Uses agent02, whose profile shows the not-yet-verified label, so the check can run to
     * completion.
     */
    private IdentityActivity openIdentity() {
        ProfileActivity profile = openProfile("agent02", "pass5678");
        assertEquals("实名认证（未认证）", text(profile, R.id.identityButton));
        profile.findViewById(R.id.identityButton).performClick();
        return follow(IdentityActivity.class);
    }

    /** The camera's part: the photo, with these lines on it, written into the app's file; then RESULT_OK. */
    private void takePhoto(IdentityActivity identity, String... lines) throws Exception {
        // Kept to compare by reference: any new array, even one with equal bytes, ends the wait.
        byte[] before = identity.frontImageBytes;
        identity.findViewById(R.id.frontButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Draws each line in black on a white 1200 × 760 picture at x 80, one line every 280 px
        // from y 200, so two lines land at 200 and 480.
        Bitmap photo = Bitmap.createBitmap(1200, 760, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 80, 200 + i * 280, paint);
        }
        try (FileOutputStream out = new FileOutputStream(identity.photoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // No data comes back with the result, so the screen reads its own photoFile.
        answer(identity, null);
        waitUntil("photo read and watermarked", () -> identity.frontImageBytes != before);
    }

    @Test
    public void idPhotoFillsNameAndNumberAndIsSubmittedWatermarked() throws Exception {
        IdentityActivity identity = openIdentity();
        identity.findViewById(R.id.frontButton).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(identity).getLastRequestedPermission();
        // Answers the permission request as denied by hand, with the code and permissions the
        // screen asked with.
        identity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("需要相机权限才能拍摄身份证", toast());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        takePhoto(identity);
        assertEquals("没有识别出完整信息，请重新拍摄", toast());
        assertEquals("姓名  未识别", text(identity, R.id.realNameText));
        assertEquals("身份证号  未识别", text(identity, R.id.idNumberText));
        identity.findViewById(R.id.submitButton).performClick();
        assertEquals("没有识别出姓名和身份证号，请重新拍摄", toast());

        takePhoto(identity, "姓名 王小明", "公民身份号码 110105199003071239");
        assertEquals("姓名  王小明", text(identity, R.id.realNameText));
        assertEquals("身份证号  110105199003071239", text(identity, R.id.idNumberText));
        Bitmap stored = BitmapFactory.decodeByteArray(identity.frontImageBytes, 0, identity.frontImageBytes.length);
        int red = 0;
        // Samples every fourth pixel in both directions and counts those whose red exceeds green
        // by more than 60; a 1200 × 760 image gives 300 × 190 = 57,000 samples, of which over 500
        // must be red.
        for (int y = 0; y < stored.getHeight(); y += 4) {
            for (int x = 0; x < stored.getWidth(); x += 4) {
                int pixel = stored.getPixel(x, y);
                red += Color.red(pixel) - Color.green(pixel) > 60 ? 1 : 0;
            }
        }
        assertTrue("watermark pixels: " + red, red > 500);

        identity.findViewById(R.id.submitButton).performClick();
        waitUntil("identity accepted", identity::isFinishing);
        assertEquals("已完成实名", toast());
        assertTrue(ApiClient.instance.refreshAgent().identityVerified);
    }
}
