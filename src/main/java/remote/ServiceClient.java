package remote;

/** A client bound to a remote service; q() is the service. */
public abstract class ServiceClient {
    public abstract Object q();
}
