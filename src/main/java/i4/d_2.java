package i4;

/** Writes one value into the given encoder context. */
public interface d_2 extends a_2 {
    @Override
    void a(Object value, Object context);
}
