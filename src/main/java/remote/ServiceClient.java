package remote;

/** A client bound to a remote service; getService() is the service. */
public abstract class ServiceClient {
    public abstract Object getService();
}
