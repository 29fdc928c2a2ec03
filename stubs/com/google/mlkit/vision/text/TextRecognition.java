// Stand-in for ML Kit's on-device text recognizer (com.google.mlkit:text-recognition-chinese), whose
// engine is native Android code that can't run on this machine's JVM. It does the real work through
// Debian's Tesseract (packages tesseract-ocr and tesseract-ocr-chi-sim): the bitmap's pixels are
// written to a PNG and read by the `tesseract` command on a worker thread; the result arrives as a
// Task of play-services-tasks, as the real recognizer's does.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class TextRecognition {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "text-recognition");
        thread.setDaemon(true);
        return thread;
    });

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer() {
            @Override
            public Task<Text> process(InputImage image) {
                if (image.getWidth() < 32 || image.getHeight() < 32) {
                    return Tasks.forException(new IllegalArgumentException("InputImage width and height should be at least 32!"));
                }
                int width = image.getWidth();
                int height = image.getHeight();
                int[] pixels = new int[width * height];
                image.getBitmapInternal().getPixels(pixels, 0, width, 0, 0, width, height);
                return Tasks.call(WORKER, () -> new Text(recognize(pixels, width, height, options.getLanguages())));
            }
        };
    }

    private static String recognize(int[] pixels, int width, int height, String languages) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        File png = File.createTempFile("ocr", ".png");
        try {
            ImageIO.write(picture, "png", png);
            Process tesseract = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", languages)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = tesseract.getInputStream()) {
                in.transferTo(out);
            }
            if (tesseract.waitFor() != 0) {
                throw new IllegalStateException("tesseract exited with " + tesseract.exitValue());
            }
            return out.toString(StandardCharsets.UTF_8).trim();
        } finally {
            png.delete();
        }
    }
}
