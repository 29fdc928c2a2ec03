package app.ui;

import android.media.AudioRecord;
import com.garletra.khb.ScriptDrillActivity;
import java.io.ByteArrayOutputStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.dispatch.SingleTargetTask;

/**
 * Reads on the calling thread until recording is cleared or the captured bytes reach the limit.
 */
public final class RecordingTask implements Function0 {
    public final ScriptDrillActivity activity;
    public final byte[] buffer;
    public final ByteArrayOutputStream output;
    public final AudioRecord recorder;

    public RecordingTask(ScriptDrillActivity scriptDrillActivity, AudioRecord audioRecord, byte[] bArr, ByteArrayOutputStream byteArrayOutputStream) {
        this.activity = scriptDrillActivity;
        this.recorder = audioRecord;
        this.buffer = bArr;
        this.output = byteArrayOutputStream;
    }

    @Override
    public final Object invoke() {
        while (true) {
            ScriptDrillActivity scriptDrillActivity = this.activity;
            if (!scriptDrillActivity.recording) {
                return Unit.INSTANCE;
            }
            byte[] bArr = this.buffer;
            int i10 = this.recorder.read(bArr, 0, bArr.length);
            // A read that returns zero or a negative error code writes nothing, and the loop tries
            // again while recording stays set.
            if (i10 > 0) {
                this.output.write(bArr, 0, i10);
            }
            // once the recording reaches its size limit, hand over to the UI thread and stop reading
            if (this.output.size() >= 1920000) {
                // The limit is checked after each write, so the output can pass 1920000 by up to
                // one buffer length.
                scriptDrillActivity.runOnUiThread(new SingleTargetTask(15, scriptDrillActivity));
                return Unit.INSTANCE;
            }
        }
    }
}
