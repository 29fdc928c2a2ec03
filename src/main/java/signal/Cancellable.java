package signal;

/** A cancellable effect; cancel() cancels it. */
public class Cancellable {
    public void cancel() {
    }
}
