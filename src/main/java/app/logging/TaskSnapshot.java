/*
 * Field values copied from a TaskSnapshotBuilder when the snapshot is constructed.
 * LogEventPublisher stores one as the logged event's first part.
 */
package app.logging;

public final class TaskSnapshot {
	public final Boolean attempted;

	public final Boolean connected;

	public final String customerId;
	public final Integer durationSeconds;

	public final Boolean finished;

	public final SessionInfo session;

	public final Integer sipCode;

	public final String outcome;

	public final String phone;

	public final String taskId;

	public final String name;

	public TaskSnapshot(TaskSnapshotBuilder builder) {
		taskId = builder.taskId;
		customerId = builder.customerId;
		phone = builder.phone;
		name = builder.name;
		// The session is cast to SessionInfo, so a builder holding any other type fails here with
		// ClassCastException.
		session = (SessionInfo) builder.session;
		outcome = builder.outcome;
		attempted = builder.attempted;
		finished = builder.finished;
		connected = builder.connected;
		durationSeconds = builder.durationSeconds;
		sipCode = builder.sipCode;
	}
}
