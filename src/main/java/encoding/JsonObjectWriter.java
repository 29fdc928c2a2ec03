/*
 * Writes a JSON object to the given writer through an Android JsonWriter. Call write first: it
 * rejects a non-null value whose class has no object encoder, then opens the object. Call finish
 * afterwards to close it.
 */
package encoding;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;


/** Writes a value as JSON with the configured encoders. */
public class JsonObjectWriter {
    public final JsonWriter jsonWriter;
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final Object fallbackEncoder;
    public final boolean ignoreNulls;

    public JsonObjectWriter(Writer writer, Map objectEncoders, Map valueEncoders, Object fallbackEncoder, boolean ignoreNulls) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNulls = ignoreNulls;
    }

    public void write(Object value) throws IOException, EncodeException {
        // The lookup uses the exact runtime class, so a subclass of a registered type still
        // throws. A null value skips the check.
        if (value != null && !this.objectEncoders.containsKey(value.getClass())) {
            throw new EncodeException("No encoder for " + value.getClass());
        }
        this.jsonWriter.beginObject();
    }

    public void finish() throws IOException {
        this.jsonWriter.endObject();
    }
}
