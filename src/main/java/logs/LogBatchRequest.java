package logs;

/** One batch of log events to send. */
public class LogBatchRequest {
}
