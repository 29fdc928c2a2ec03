package remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** A remote service: its interface name and its binder. */
public class RemoteProxy {
    public String descriptor;
    public IBinder remote;

    /** Sends the call and recycles the parcel. */
    public void call(Parcel data, int code) throws RemoteException {
        try {
            this.remote.transact(code, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
