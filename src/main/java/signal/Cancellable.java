package signal;

/** A cancellable effect; a() cancels it. */
public class Cancellable {
    public void a() {
    }
}
