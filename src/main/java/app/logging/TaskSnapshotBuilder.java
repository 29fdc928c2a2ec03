package app.logging;

/** The fields of a {@link TaskSnapshot}, set one by one. */
public class TaskSnapshotBuilder {
    public String taskId;
    public String customerId;
    public String phone;
    public String name;
    public Object session;
    public String outcome;
    public Boolean attempted;
    public Boolean finished;
    public Boolean connected;
    public Integer durationSeconds;
    public Integer sipCode;
}
