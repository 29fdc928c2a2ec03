package app.api;

import java.util.List;

public final class WeekdayLabeler implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final List labels;

    public WeekdayLabeler(int kind, List labels) {
        this.kind = kind;
        this.labels = labels;
    }

    // Prefixes the label at the given index with "周" (kind 2, after the caller's "每周", adds
    // none); indexes outside the list show "?".
    @Override
    public final Object invoke(Object o) {
        // The argument must be an Integer: null fails on unboxing and other types fail the cast.
        int index = (Integer) o;
        switch (kind) {
            case 0: {
                Object value = index >= 0 && index < labels.size() ? labels.get(index) : "?";
                return "周" + value;
            }
            case 1: {
                Object value = index >= 0 && index < labels.size() ? labels.get(index) : "?";
                return "周" + value;
            }
            default: {
                Object value = index >= 0 && index < labels.size() ? labels.get(index) : "?";
                return value;
            }
        }
    }
}
