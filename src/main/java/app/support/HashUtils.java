package app.support;

import java.util.Objects;

/**
 * The shared pieces of the data classes' hashCode and toString, and of the log encoders' field
 * descriptors. A hash step adds the value's hash to h and multiplies by m; a null value adds 0.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static int mixHash(int h, int m, Object value) {
        return (h + Objects.hashCode(value)) * m;
    }

    public static int mixBoolean(int h, int m, boolean value) {
        return (h + Boolean.hashCode(value)) * m;
    }

    public static int mixInt(int value, int h, int m) {
        return (h + value) * m;
    }

    public static StringBuilder beginFields(String a, Object b, String c, Object d, String e) {
        StringBuilder sb = new StringBuilder(a);
        appendFields(sb, b, c, d, e);
        return sb;
    }

    public static void appendFields(StringBuilder sb, Object a, String b, Object c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static String finishFields(StringBuilder sb, Object a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String concat(String a, Object b) {
        return a + b;
    }

    public static String concat(String a, Object b, String c) {
        return a + b + c;
    }

    public static String concat5(String a, Object b, String c, Object d, String e) {
        return a + b + c + d + e;
    }

    /** A field descriptor of a log encoder: its annotation type, then its tag. */
    public static Object property(Class<?> type, Object tag) {
        return new Object[] {type, tag};
    }

    public static Object withTag(Object property, int tag) {
        return property;
    }

    public static Object build(Object property) {
        return property;
    }

    /** The encoders write no fields; encoding any value fails with this exception. */
    public static RuntimeException encodeFailure(Object value) {
        return new IllegalStateException("No encoder for " + value);
    }
}
