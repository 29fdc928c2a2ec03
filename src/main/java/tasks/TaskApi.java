package tasks;

/** The task API a request belongs to. */
public class TaskApi {
}
