package i4;

import java.io.IOException;

/** Writes one value into the given encoder context. */
public interface a_2 {
    void a(Object value, Object context) throws IOException;
}
