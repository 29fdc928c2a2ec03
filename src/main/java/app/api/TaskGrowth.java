/*
 * Immutable value tying a task id and name to a growth-point total and a level, with field-wise
 * equality and hashing.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class TaskGrowth {
    public final String taskId;
    public final String taskName;
    public final double growthPoints;
    public final AgentLevel level;

    public TaskGrowth(String taskId, String taskName, double growthPoints, AgentLevel level) {
        this.taskId = taskId;
        this.taskName = taskName;
        this.growthPoints = growthPoints;
        this.level = level;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TaskGrowth)) return false;
        TaskGrowth that = (TaskGrowth) other;
        if (!Intrinsics.areEqual(this.taskId, that.taskId)) return false;
        if (!Intrinsics.areEqual(this.taskName, that.taskName)) return false;
        // Double.compare rather than == makes NaN equal to itself and 0.0 differ from -0.0,
        // matching Double.hashCode below so equal objects hash alike.
        if (Double.compare(this.growthPoints, that.growthPoints) != 0) return false;
        if (!Intrinsics.areEqual(this.level, that.level)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The reference fields, level included, are dereferenced here, so hashing requires them
        // non-null even though equals compares them null-safely.
        int result = taskId.hashCode();
        result = 31 * result + taskName.hashCode();
        result = 31 * result + Double.hashCode(growthPoints);
        result = 31 * result + level.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TaskGrowth(taskId=" + taskId + ", taskName=" + taskName + ", growthPoints=" + growthPoints + ", level=" + level + ")";
    }
}
