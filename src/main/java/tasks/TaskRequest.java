package tasks;

import android.os.Parcel;

/** A request sent to the task service. */
public class TaskRequest {
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
