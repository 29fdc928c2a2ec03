package app.login;

/** Small text helpers. */
public final class Helpers {
    private Helpers() {
    }

    /** The prefix followed by the number, e.g. "Status Code: 200". */
    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }
}
