package app.dispatch;

import android.content.Context;

import com.garletra.khb.business.ClientErrorLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONObject;

import app.api.ApiClient;
import app.ui.RecordingUploadQueue;
import app.ui.WavInfo;

/**
 * Background uploads; kind picks the job. Kind 1 sends the queued call recordings, kind 3 the
 * client's error reports. Both run on a worker thread and never throw: what fails stays for the
 * next run.
 */
public final class UploadWorker implements Runnable {
    public final Context context;
    public final int kind;

    public UploadWorker(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                try {
                    uploadRecordings();
                } catch (Throwable ignored) {
                    // the queue is kept; the next start tries again
                } finally {
                    RecordingUploadQueue.uploadRunning.set(false);
                }
                break;
            case 3:
                // Process exits become reports first, so they go out in the same upload.
                try {
                    ClientErrorLog.reportProcessExits(context);
                } catch (Throwable ignored) {
                }
                try {
                    ClientErrorLog.uploadLogs(context);
                } catch (Throwable ignored) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each queued item {path, taskId, customerId} is uploaded and then leaves the queue with its
     * file. A file that is gone, or a WAV holding no audio, leaves the queue without an upload. An
     * item whose upload fails stays queued and the others are still tried.
     */
    private void uploadRecordings() throws Exception {
        ArrayList items = RecordingUploadQueue.loadQueue(context);
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            String path = item.optString("path");
            File file = new File(path);
            WavInfo info = file.isFile() ? readWavInfo(file) : null;
            if (info != null && info.dataLength > 0) {
                try {
                    ApiClient.instance.uploadRecording(item.optString("taskId"), item.optString("customerId"), file);
                } catch (Throwable e) {
                    continue;
                }
            }
            RecordingUploadQueue.INSTANCE.removeItem(context, path);
            file.delete();
        }
    }

    /** The format and data chunk of a RIFF/WAVE file, or null when it isn't one. */
    static WavInfo readWavInfo(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] tag = new byte[4];
            in.readFully(tag);
            if (!"RIFF".equals(new String(tag, "US-ASCII"))) {
                return null;
            }
            in.skipBytes(4);
            in.readFully(tag);
            if (!"WAVE".equals(new String(tag, "US-ASCII"))) {
                return null;
            }
            int format = 0, channels = 0, rate = 0, bits = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(tag);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                long body = in.getFilePointer();
                String id = new String(tag, "US-ASCII");
                if (id.equals("fmt ")) {
                    format = Short.reverseBytes(in.readShort()) & 0xffff;
                    channels = Short.reverseBytes(in.readShort()) & 0xffff;
                    rate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(6);
                    bits = Short.reverseBytes(in.readShort()) & 0xffff;
                } else if (id.equals("data")) {
                    // Capped at what the file really holds.
                    long length = Math.min(size, in.length() - body);
                    return new WavInfo(format, channels, rate, bits, body, length);
                }
                // Chunks are padded to an even size.
                in.seek(body + size + (size & 1));
            }
            return null;
        }
    }
}
