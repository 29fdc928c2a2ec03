package common;

import android.os.Parcel;

/** The data of one report call. */
public class ReportData {
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
