/*
 * Only keeps the stream, the two encoder maps and the fallback encoder it is given, as passed and
 * without copying the maps, so every encoder sharing it writes through the same objects.
 */
package app.logging;

import java.io.OutputStream;
import java.util.Map;

/** The context the event encoders write their fields into. */
public class EventProtoWriter {
    public final OutputStream out;
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final FallbackEncoder fallbackEncoder;

    public EventProtoWriter(OutputStream out, Map objectEncoders, Map valueEncoders, FallbackEncoder fallbackEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }
}
