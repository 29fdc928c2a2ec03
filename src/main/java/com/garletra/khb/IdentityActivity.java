/*
 * Handles capture of the front of an identity card for a signed-in agent. Two result launchers,
 * one requesting a permission and one taking a picture, report to IdentityCaptureCallback in modes
 * 0 and 1. applyWatermark tiles semi-transparent red diagonal text over a bitmap, compresses it to
 * JPEG under a byte limit, keeps the bytes in frontImageBytes and shows them as a preview.
 * showIdentityInfo renders realName and idNumber with a placeholder when either is blank. onCreate
 * wires the toolbar, front and submit buttons to IdentityClickListener modes 0, 1 and 2.
 */
package com.garletra.khb;

import app.support.HashUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.appbar.MaterialToolbar;

import app.api.ApiClient;

import app.support.PaddingUtils;

import app.ui.BaseActivity;
import app.ui.IdentityCaptureCallback;
import app.ui.IdentityClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

import kotlin.text.StringsKt;

public final class IdentityActivity extends BaseActivity {
    /**
     * Null until applyWatermark has stored the compressed JPEG of the watermarked image.
     */
    public byte[] frontImageBytes;
    public File photoFile;

    /**
     * Start as empty strings, so showIdentityInfo shows the placeholder text until values are set.
     */
    public String realName = "";
    public String idNumber = "";

    /**
     * Launchers are registered as field initializers, which meets the rule that
     * registerForActivityResult is called before the activity is started.
     */
    public final ActivityResultLauncher<String> frontPickLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new IdentityCaptureCallback(this, 0));

    public final ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new IdentityCaptureCallback(this, 1));

    /**
     * Draws on a copy, so the source bitmap is never changed.
     */
    public final void applyWatermark(Bitmap source) {
        // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable bitmap.
        Bitmap output = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int alpha = 150;
        int red = 220;
        int green = 38;
        int blue = 38;
        int textColor = Color.argb(alpha, red, green, blue);
        paint.setColor(textColor);

        // Text size scales with the width; for example, 1600 px wide gives 100 px text, 100 px
        // spacing and rows 240 px apart.
        float textSize = output.getWidth() / 16.0f;
        paint.setTextSize(textSize);

        String text = "仅用于客户宝 App 实名认证";
        float textWidth = paint.measureText(text);

        float spacing = textSize;
        float columnWidth = textWidth + spacing;

        canvas.save();

        // Tile the watermark diagonally across the whole image, shifting every other row
        float centerX = output.getWidth() / 2.0f;
        float centerY = output.getHeight() / 2.0f;
        float angle = -32.0f;
        canvas.rotate(angle, centerX, centerY);

        // Rows run from minus one height to twice the height, and columns from minus one width to
        // twice the width, so the rotated pattern still covers every corner.
        float startY = -output.getHeight();
        int row = 0;
        while (startY < output.getHeight() * 2) {
            // Odd rows start half a column later, so the text lines form a staggered pattern.
            float offsetX = (row % 2 == 0) ? 0.0f : (columnWidth / 2.0f);
            float startX = (-output.getWidth()) + offsetX;

            while (startX < output.getWidth() * 2) {
                canvas.drawText(text, startX, startY, paint);
                startX += columnWidth;
            }

            // The row step is read from the paint, so it stays 2.4 times the text size.
            startY += (paint.getTextSize() * 2.4f);
            row++;
        }
        canvas.restore();

        // Lower the JPEG quality until the image fits the size limit
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Tries qualities 85, 75, 65, 55 and 45 in turn; after the attempt at 45 the value drops
        // to 35, below 40, so the loop ends and keeps the 45 result even if it is still above
        // 1,400,000 bytes.
        int quality = 85;

        while (true) {
            stream.reset();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            output.compress(format, quality, stream);

            // Quality is lowered before the size check, so when the loop ends the variable is 10
            // below the quality actually used.
            quality -= 10;
            if (stream.size() <= 1400000) {
                break;
            }
            if (quality < 40) {
                break;
            }
        }

        byte[] imageBytes = stream.toByteArray();
        // Replaces any earlier capture, so only the latest image's bytes are kept.
        this.frontImageBytes = imageBytes;

        ImageView frontImage = findViewById(R.id.frontImage);

        frontImage.setVisibility(View.VISIBLE);
        // The preview is decoded from the compressed bytes, so it shows exactly what is stored.
        frontImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
    }

    public final void showIdentityInfo() {
        TextView realNameTextView = findViewById(R.id.realNameText);

        String realNameText;
        // A blank name, whitespace only included, shows the unrecognized placeholder; otherwise
        // the prefix and name are passed to HashUtils.concat.
        if (StringsKt.isBlank(this.realName)) {
            realNameText = "姓名  未识别";
        } else {
            String namePrefix = "姓名  ";
            realNameText = HashUtils.concat(namePrefix, this.realName);
        }
        realNameTextView.setText(realNameText);

        TextView idNumberTextView = findViewById(R.id.idNumberText);

        String idNumberText;
        // The ID number follows the same blank rule as the name.
        if (StringsKt.isBlank(this.idNumber)) {
            idNumberText = "身份证号  未识别";
        } else {
            String idPrefix = "身份证号  ";
            idNumberText = HashUtils.concat(idPrefix, this.idNumber);
        }
        idNumberTextView.setText(idNumberText);
    }

    public final void showToast(String message) {
        // Uses the long toast duration.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a signed-in agent the activity closes before its layout or launchers are used.
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_identity);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);

        PaddingUtils.applySideAndTopPadding(toolbar);

        // One listener class serves all three controls, told apart by the mode argument: 0 for
        // navigation, 1 for the front button and 2 for submit.
        IdentityClickListener navigationListener = new IdentityClickListener(this, 0);
        toolbar.setNavigationOnClickListener(navigationListener);

        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);

        Button frontButton = findViewById(R.id.frontButton);

        IdentityClickListener frontListener = new IdentityClickListener(this, 1);
        frontButton.setOnClickListener(frontListener);

        Button submitButton = findViewById(R.id.submitButton);

        IdentityClickListener submitListener = new IdentityClickListener(this, 2);
        submitButton.setOnClickListener(submitListener);
    }
}
