package report;

import remote.RemoteProxy;

/** The remote report service. */
public class ReportService extends RemoteProxy {
}
