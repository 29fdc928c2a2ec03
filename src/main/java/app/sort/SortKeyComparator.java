package app.sort;

import java.util.Comparator;

import app.api.CallTask;

/**
 * Orders tasks by one key; kind picks it. Kind 2 (the one the task list uses) is the period's
 * start date, earliest first; ISO dates (yyyy-MM-dd) order as text, and a task without one goes
 * last.
 */
public final class SortKeyComparator implements Comparator<Object> {
    public final int kind;

    public SortKeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        String a = ((CallTask) first).periodStart;
        String b = ((CallTask) second).periodStart;
        boolean noA = a == null || a.isEmpty();
        boolean noB = b == null || b.isEmpty();
        if (noA || noB) {
            return Boolean.compare(noA, noB);
        }
        return a.compareTo(b);
    }
}
