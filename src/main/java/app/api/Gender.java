package app.api;

/**
 * A customer's gender as the call result records it. The order matches the Workbench's gender
 * buttons (unknown, male, female); label holds the display text.
 */
public enum Gender {
    UNKNOWN("未知"),
    MALE("男"),
    FEMALE("女");

    public final String label;

    private Gender(String label) {
        this.label = label;
    }
}
