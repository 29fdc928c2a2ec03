package tasks;

import remote.ServiceClient;

/** A client of the task service. */
public abstract class TaskClient extends ServiceClient {
}
