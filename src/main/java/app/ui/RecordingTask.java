/*
 * Copies audio from an AudioRecord into a ByteArrayOutputStream through a reusable buffer. It
 * stops when ScriptDrillActivity.recording turns false, or when the output reaches 1920000 bytes;
 * in that case SingleTargetTask 15 is first posted to the UI thread. The recorder is not stopped
 * or released here.
 */
package app.ui;

import android.media.AudioRecord;
import com.garletra.khb.ScriptDrillActivity;
import java.io.ByteArrayOutputStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.dispatch.SingleTargetTask;

public final class RecordingTask implements Function0 {
    public final ScriptDrillActivity activity;
    public final byte[] buffer;
    public final ByteArrayOutputStream output;
    public final AudioRecord recorder;

    public RecordingTask(ScriptDrillActivity activity, AudioRecord recorder, byte[] buffer, ByteArrayOutputStream output) {
        this.activity = activity;
        this.recorder = recorder;
        this.buffer = buffer;
        this.output = output;
    }

    @Override
    public final Object invoke() {
        while (true) {
            ScriptDrillActivity activity = this.activity;
            // The flag is checked before each read, so clearing it ends the loop after at most one
            // more read.
            if (!activity.recording) {
                return Unit.INSTANCE;
            }
            byte[] buffer = this.buffer;
            int read = this.recorder.read(buffer, 0, buffer.length);
            // AudioRecord.read returns zero or a negative error code when nothing was read; such
            // results are skipped and the loop goes on.
            if (read > 0) {
                this.output.write(buffer, 0, read);
            }
            // once the recording reaches its size limit, hand over to the UI thread and stop reading
            if (this.output.size() >= 1920000) {
                activity.runOnUiThread(new SingleTargetTask(15, activity));
                return Unit.INSTANCE;
            }
        }
    }
}
