package report;

import remote.ServiceClient;

/** A client of the report service. */
public abstract class ReportClient extends ServiceClient {
}
