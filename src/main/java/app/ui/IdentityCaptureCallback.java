package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.FileProvider;

import com.garletra.khb.IdentityActivity;
import com.google.mlkit.vision.text.internal.zzn;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.io.ByteBufferOutputStream;
import app.support.StreamCopier;
import app.support.ImageFormat;
import app.support.ImageEventPayload;
import app.support.ResourceCloser;
import app.support.ImageLoggingBuilder;
import app.support.ImageEventStage;
import app.support.VisionEventPipeline;
import app.support.ImageLoggingComponent;
import app.support.ImageSourceType;

import kotlin.jvm.internal.Intrinsics;
import s2.rg;

/**
 * Handles two activity results for IdentityActivity. Mode 0 receives the camera-permission answer.
 * Any other mode receives the take-picture result and runs text recognition on the saved photo.
 */
public final class IdentityCaptureCallback implements ActivityResultCallback {
    public final int mode;
    public final IdentityActivity activity;

    public IdentityCaptureCallback(final IdentityActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(final Object bl) {
        try {
            // In a non-zero mode the result is a Boolean for whether the camera wrote the photo.
            // Nothing happens when it is false or no photo file was set.
            if (this.mode != 0) {
                final IdentityActivity activity = this.activity;
                final Boolean b = (Boolean)bl;
                final File photoFile = activity.photoFile;
                if (b && photoFile != null) {
                    final FileInputStream input = new FileInputStream(photoFile);
                    byte[] bytes;
                    // Reads the whole photo file into memory
                    try {
                        final long length = photoFile.length();
                        // A Java array holds at most Integer.MAX_VALUE (2147483647) bytes, so a
                        // longer file cannot be read into one array.
                        if (length > 2147483647L) {
                            throw new OutOfMemoryError("File " + photoFile + " is too big (" + length + " bytes) to fit in memory.");
                        }
                        final int size = (int)length;
                        bytes = new byte[size];
                        int remaining = size;
                        int offset = 0;
                        // read may return fewer bytes than asked, so this loops until the expected
                        // length is filled or the stream ends early.
                        while (remaining > 0) {
                            final int read = input.read(bytes, offset, remaining);
                            if (read < 0) {
                                break;
                            }
                            remaining -= read;
                            offset += read;
                        }
                        // The file was shorter than its reported length, so the array is trimmed
                        // to what was read. For example, 1000 expected and 800 read gives an
                        // 800-byte array.
                        if (remaining > 0) {
                            bytes = Arrays.copyOf(bytes, offset);
                            Intrinsics.checkNotNullExpressionValue(bytes, "copyOf(...)");
                        }
                        else {
                            // The file may have grown after length() was taken. One extra read
                            // probes for more data, and any remainder is appended after the first
                            // size bytes.
                            final int next = input.read();
                            if (next != -1) {
                                final ByteBufferOutputStream extra = new ByteBufferOutputStream(8193);
                                extra.write(next);
                                StreamCopier.copy(input, extra, 8192);
                                final int total = extra.size() + size;
                                // A negative sum means int overflow, so the combined length passed
                                // Integer.MAX_VALUE.
                                if (total < 0) {
                                    throw new OutOfMemoryError("File " + photoFile + " is too big to fit in memory.");
                                }
                                final byte[] buffer = extra.getBuffer();
                                bytes = Arrays.copyOf(bytes, total);
                                Intrinsics.checkNotNullExpressionValue(bytes, "copyOf(...)");
                                System.arraycopy(buffer, 0, bytes, size, extra.size());
                            }
                        }
                    }
                    catch (Throwable error) {
                        // Closes the stream with the original error attached and rethrows that
                        // error. On the normal path the stream is closed right after this block.
                        try {
                            throw error;
                        }
                        finally {
                            ResourceCloser.closeFinally(input, error);
                        }
                    }
                    input.close();
                    // decodeByteArray returns null for bytes that are not a decodable image,
                    // including an empty file.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new IllegalStateException("\u65e0\u6cd5\u8bc6\u522b\u7167\u7247");
                    }
                    final int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    // Limits the longer side to 1600 px and keeps the aspect ratio. For example,
                    // 4000x3000 scales by 0.4 to 1600x1200. The int cast truncates, losing under
                    // one pixel.
                    if (max > 1600) {
                        final float scale = 1600.0f / max;
                        final int scaledWidth = (int)(bitmap.getWidth() * scale);
                        final int scaledHeight = (int)(bitmap.getHeight() * scale);
                        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                        Intrinsics.checkNotNullExpressionValue(bitmap, "createScaledBitmap(...)");
                    }
                    activity.showToast("\u6b63\u5728\u8bc6\u522b\u8eab\u4efd\u8bc1\u2026");
                    final x4.a_2 options = new x4.a_2();
                    final y4.e registrar = (y4.e)r4.g_2.c().a(y4.e.class);
                    final r4.e component = registrar.a;
                    final zzn recognizer = new zzn((y4.a_2)component.b(options), (Executor)registrar.b.a.get(), rg.a(options.b()), options);
                    // Times construction of the input image. The duration goes into the logging
                    // event below.
                    final long elapsedRealtime = SystemClock.elapsedRealtime();
                    final t4.a_2 inputImage = new t4.a_2(bitmap);
                    final int height = bitmap.getHeight();
                    final int width = bitmap.getWidth();
                    final int allocationByteCount = bitmap.getAllocationByteCount();
                    final Class<ImageLoggingComponent> clazz = ImageLoggingComponent.class;
                    VisionEventPipeline visionEventPipeline;
                    synchronized (clazz) {
                        final byte flags = (byte)((byte)1 | 2);
                        if (flags != 3) {
                            final StringBuilder sb = new StringBuilder();
                            if ((flags & 1) == 0) {
                                sb.append(" enableFirelog");
                            }
                            if ((flags & 2) == 0) {
                                sb.append(" firelogEventType");
                            }
                            throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
                        }
                        final ImageLoggingBuilder loggingBuilder = new ImageLoggingBuilder();
                        synchronized (clazz) {
                            // The map is created lazily under the class lock, so concurrent
                            // callers share one instance.
                            if (ImageLoggingComponent.instanceMap == null) {
                                ImageLoggingComponent.instanceMap = new q2.s_2(1);
                            }
                            visionEventPipeline = (VisionEventPipeline)ImageLoggingComponent.instanceMap.b(loggingBuilder);
                        }
                    }
                    final long duration = SystemClock.elapsedRealtime() - elapsedRealtime;
                    final ImageEventStage stage = ImageEventStage.INPUT_IMAGE_CONSTRUCTION;
                    final w2.h_2 versionTask = visionEventPipeline.versionTask;
                    final long now = SystemClock.elapsedRealtime();
                    final HashMap lastLogTimes = visionEventPipeline.lastLogTimes;
                    // Logs the image construction event at most once every 30 seconds
                    if (lastLogTimes.get(stage) == null || now - (Long)lastLogTimes.get(stage) > TimeUnit.SECONDS.toMillis(30L)) {
                        // The timestamp is stored before the event is built. A failure further
                        // down still suppresses this stage's logging for the next 30 seconds.
                        lastLogTimes.put(stage, now);
                        final o1.k_2 event = new o1.k_2();
                        event.d = ImageSourceType.BITMAP;
                        event.c = ImageFormat.BITMAP;
                        // Masking with MAX_VALUE clears the sign bit, so every logged value is
                        // non-negative.
                        event.b = (allocationByteCount & Integer.MAX_VALUE);
                        event.f = (height & Integer.MAX_VALUE);
                        event.e = (width & Integer.MAX_VALUE);
                        event.a = (duration & Long.MAX_VALUE);
                        event.g = 0;
                        final ImageEventPayload imageEventPayload = new ImageEventPayload(event);
                        final androidx.fragment.app.f eventHolder = new androidx.fragment.app.f(13, false);
                        eventHolder.d = imageEventPayload;
                        final androidx.emoji2.text.r_2 logEvent = new androidx.emoji2.text.r_2(eventHolder);
                        String version;
                        // Uses the version from versionTask once it has completed, otherwise looks
                        // it up by library name.
                        if (versionTask.c()) {
                            version = (String)versionTask.a();
                        }
                        else {
                            version = e2.g_2.c.a(visionEventPipeline.libraryName);
                        }
                        // The send is handed to an executor instead of running inline in this
                        // callback.
                        r4.m_2.INSTANCE.execute(new f0.k_2(visionEventPipeline, logEvent, version));
                    }
                    w2.h_2 task;
                    // Holding the recognizer's lock keeps the closed-flag check and the task
                    // submission together.
                    synchronized (recognizer) {
                        if (recognizer.a.get()) {
                            final n4.a_2 closedError = new n4.a_2(14, "This detector is already closed!");
                            task = new w2.h_2();
                            task.d(closedError);
                        }
                        else if (inputImage.b >= 32 && inputImage.c >= 32) {
                            task = recognizer.b_2.a(recognizer.d, new u4.c_2(recognizer, inputImage), (p3.c_2)recognizer.c.b);
                        }
                        else {
                            final n4.a_2 sizeError = new n4.a_2(3, "InputImage width and height should be at least 32!");
                            task = new w2.h_2();
                            task.d(sizeError);
                        }
                    }
                    // Both listeners registered below wrap an IdentityOcrCallback for the same
                    // scaled bitmap, and both are delivered through mainThread.
                    final c4.l_2 successListener = new c4.l_2(1, new IdentityOcrCallback(activity, bitmap));
                    final d2.i_2 mainThread = w2.f.a;
                    task.b.d(new w2.g_2(mainThread, successListener));
                    task.i();
                    task.b.d(new w2.g_2(mainThread, new IdentityOcrCallback(activity, bitmap)));
                    task.i();
                }
            }
            else {
                final IdentityActivity identityActivity = this.activity;
                // With permission granted, each capture targets cache/identity/front.jpg and
                // overwrites the previous photo.
                if ((boolean)bl) {
                    final File file = new File(identityActivity.getCacheDir(), "identity");
                    // The mkdirs result is ignored. It also returns false when the directory
                    // already exists.
                    file.mkdirs();
                    identityActivity.photoFile = new File(file, "front.jpg");
                    // getUriForFile throws IllegalArgumentException if no provider with this
                    // authority covers the cache path.
                    identityActivity.cameraLauncher.launch(FileProvider.getUriForFile(identityActivity, identityActivity.getPackageName() + ".fileprovider", identityActivity.photoFile));
                    return;
                }
                // With permission denied, a toast is shown and the camera is not launched.
                identityActivity.showToast("\u9700\u8981\u76f8\u673a\u6743\u9650\u624d\u80fd\u62cd\u6444\u8eab\u4efd\u8bc1");
            }
        }
        catch (Throwable error) {
            // Checked exceptions such as IOException from the file read leave unchecked, because
            // onActivityResult declares none.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. The
        // return type only lets callers write throw.
        throw (T)thrown;
    }
}
