/*
 * Handles two activity results for identity capture, chosen by mode. In mode 0 the result is a
 * permission grant: the activity's photoFile is pointed at a fixed cache path and the camera is
 * launched to write there, or a toast is shown when permission is refused. In any other mode the
 * result says whether a photo was taken; the file is then read whole, decoded, scaled down and
 * passed to text recognition, whose outcome arrives later in IdentityOcrCallback. The camera path
 * reads the photoFile that the mode 0 path set, and does nothing while it is null.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.FileProvider;

import com.garletra.khb.IdentityActivity;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class IdentityCaptureCallback implements ActivityResultCallback {
    /**
     * 0 handles the permission result; any other value handles the camera result.
     */
    public final int mode;
    public final IdentityActivity activity;

    public IdentityCaptureCallback(final IdentityActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(final Object result) {
        try {
            if (this.mode != 0) {
                final IdentityActivity activity = this.activity;
                final Boolean photoTaken = (Boolean)result;
                final File photoFile = activity.photoFile;
                // A cancelled capture or an unset target file leaves the screen unchanged.
                if (photoTaken && photoFile != null) {
                    final FileInputStream input = new FileInputStream(photoFile);
                    byte[] bytes;
                    // Reads the whole photo file into memory
                    try {
                        final long length = photoFile.length();
                        // The array size is an int, so a file longer than Integer.MAX_VALUE bytes
                        // cannot be held.
                        if (length > Integer.MAX_VALUE) {
                            throw new OutOfMemoryError("File " + photoFile + " is too big (" + length + " bytes) to fit in memory.");
                        }
                        final int size = (int)length;
                        bytes = new byte[size];
                        int remaining = size;
                        int offset = 0;
                        // read may return fewer bytes than asked, so the loop runs until the
                        // expected length is filled or the stream ends.
                        while (remaining > 0) {
                            final int read = input.read(bytes, offset, remaining);
                            if (read < 0) {
                                break;
                            }
                            remaining -= read;
                            offset += read;
                        }
                        // The file shrank after its length was taken, so only what was read is
                        // kept: a length of 1000 that reaches end of stream after 800 gives an
                        // 800-byte array.
                        if (remaining > 0) {
                            bytes = Arrays.copyOf(bytes, offset);
                            Intrinsics.checkNotNullExpressionValue(bytes, "copyOf(...)");
                        }
                        else {
                            // Every expected byte arrived; one more read detects a file that grew
                            // in the meantime.
                            final int next = input.read();
                            if (next != -1) {
                                final ByteArrayOutputStream extra = new ByteArrayOutputStream(8193);
                                extra.write(next);
                                ByteStreamsKt.copyTo(input, extra, 8192);
                                // With 1000 bytes expected and 50 extra, total is 1050 and the
                                // extra bytes are copied in at offset 1000. A negative total means
                                // the int sum overflowed.
                                final int total = extra.size() + size;
                                if (total < 0) {
                                    throw new OutOfMemoryError("File " + photoFile + " is too big to fit in memory.");
                                }
                                final byte[] buffer = extra.toByteArray();
                                bytes = Arrays.copyOf(bytes, total);
                                Intrinsics.checkNotNullExpressionValue(bytes, "copyOf(...)");
                                System.arraycopy(buffer, 0, bytes, size, extra.size());
                            }
                        }
                    }
                    catch (Throwable error) {
                        // Closes the stream so that a failure in close cannot hide the original
                        // error, which then propagates.
                        try {
                            throw error;
                        }
                        finally {
                            CloseableKt.closeFinally(input, error);
                        }
                    }
                    input.close();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Bytes that cannot be decoded abort with an exception, which sneakyThrow
                    // passes on.
                    if (bitmap == null) {
                        throw new IllegalStateException("\u65e0\u6cd5\u8bc6\u522b\u7167\u7247");
                    }
                    final int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    // The longest side is capped at 1600 and the aspect ratio is kept: 4000x3000
                    // gives a scale of 0.4 and 1600x1200. The int casts drop fractions.
                    if (max > 1600) {
                        final float scale = 1600.0f / max;
                        final int scaledWidth = (int)(bitmap.getWidth() * scale);
                        final int scaledHeight = (int)(bitmap.getHeight() * scale);
                        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                        Intrinsics.checkNotNullExpressionValue(bitmap, "createScaledBitmap(...)");
                    }
                    activity.showToast("\u6b63\u5728\u8bc6\u522b\u8eab\u4efd\u8bc1\u2026");
                    // Both listeners registered below wrap an IdentityOcrCallback for the same
                    // scaled bitmap, and both are delivered on the main thread.
                    final Task task = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build()).process(InputImage.fromBitmap(bitmap, 0));
                    task.addOnSuccessListener(new IdentityOcrCallback(activity, bitmap)::invoke);
                    task.addOnFailureListener(new IdentityOcrCallback(activity, bitmap));
                }
            }
            else {
                final IdentityActivity identityActivity = this.activity;
                if ((boolean)result) {
                    // mkdirs does nothing when the directory already exists, and every capture
                    // targets the same front.jpg path.
                    final File file = new File(identityActivity.getCacheDir(), "identity");
                    file.mkdirs();
                    identityActivity.photoFile = new File(file, "front.jpg");
                    // getUriForFile throws if no FileProvider with this authority, the package
                    // name plus .fileprovider, covers the cache directory.
                    identityActivity.cameraLauncher.launch(FileProvider.getUriForFile(identityActivity, identityActivity.getPackageName() + ".fileprovider", identityActivity.photoFile));
                    return;
                }
                identityActivity.showToast("\u9700\u8981\u76f8\u673a\u6743\u9650\u624d\u80fd\u62cd\u6444\u8eab\u4efd\u8bc1");
            }
        }
        catch (Throwable error) {
            // sneakyThrow never returns; the throw here only satisfies the compiler, and the
            // original exception, checked or not, reaches the caller unwrapped.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The generic cast is erased at runtime, so nothing is checked and thrown propagates as it
        // is.
        throw (T)thrown;
    }
}
