package report;

import android.os.IBinder;

import remote.RemoteProxy;

/** The remote report service. */
public class ReportService extends RemoteProxy {
    public ReportService(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
