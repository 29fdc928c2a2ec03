package report;

/** A client of the report service. */
public abstract class ReportClient extends com.google.android.gms.common.internal.a_2 {
}
