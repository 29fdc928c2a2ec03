/*
 * Three intention levels, each carrying a fixed Chinese label string.
 */
package app.api;

public enum IntentLevel {
    INTERESTED("有意向"),
    MEDIUM("中等意向"),
    NOT_INTERESTED("无意向");

    public final String label;

    private IntentLevel(String label) {
        this.label = label;
    }
}
