/*
 * Turns a server reply into the wait before the next log batch. It reads the whole reader into a
 * string and parses that string as a JSON object.
 */
package logs;

import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's answer to a log batch: how long to wait before the next one. */
public final class LogResponse {
    public final long nextRequestWaitMillis;

    public LogResponse(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    public static LogResponse parse(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads 4096-char chunks until read returns -1 at end of stream.
        for (int n; (n = reader.read(buffer)) >= 0; ) {
            text.append(buffer, 0, n);
        }
        try {
            // optLong gives 0 when the key is absent or cannot be read as a number, so "{}" gives
            // a zero wait. Text that is not a JSON object becomes an IOException.
            return new LogResponse(new JSONObject(text.toString()).optLong("nextRequestWaitMillis"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
