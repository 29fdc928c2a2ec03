package tasks;

/** A client of the task service. */
public abstract class TaskClient extends com.google.android.gms.common.internal.a_2 {
}
