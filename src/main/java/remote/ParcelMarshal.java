package remote;

/** Shared state of the parcel writers. */
public final class ParcelMarshal {
    public static int state;

    private ParcelMarshal() {
    }
}
