package app.sort;

import java.util.Comparator;

import app.api.CallTask;

/**
 * A comparator that asks first and, on a tie, compares tasks by name, then by id, so the task
 * list keeps one stable order. kind 2 is the task list's.
 */
public final class TaskTieBreakComparator implements Comparator<Object> {
    public final int kind;
    public final Comparator<Object> first;

    public TaskTieBreakComparator(int kind, Comparator<Object> first) {
        this.kind = kind;
        this.first = first;
    }

    @Override
    public int compare(Object a, Object b) {
        int result = first.compare(a, b);
        if (result != 0) {
            return result;
        }
        CallTask left = (CallTask) a;
        CallTask right = (CallTask) b;
        result = left.name.compareTo(right.name);
        return result != 0 ? result : left.id.compareTo(right.id);
    }
}
