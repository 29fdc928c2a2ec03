package encoding;

/** Writes one value into the given encoder context. */
public interface ObjectEncoder extends ValueEncoder {
    @Override
    void encode(Object value, Object context);
}
