package tasks;

import android.os.IBinder;

import remote.RemoteProxy;

/** The remote task service. */
public class TaskService extends RemoteProxy {
    public TaskService(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
