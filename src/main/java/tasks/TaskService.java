package tasks;

import remote.RemoteProxy;

/** The remote task service. */
public class TaskService extends RemoteProxy {
}
