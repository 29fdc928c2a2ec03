package provider;

import java.nio.MappedByteBuffer;

/** Reads the emoji metadata out of the font file. */
public final class MetadataReader {
    private MetadataReader() {
    }

    public static Object read(MappedByteBuffer buffer) {
        return buffer;
    }
}
