package backend;

import app.login.SecureLoginHolder;

/** Where log batches are sent: the read timeout and the encoder of the request body. */
public class TransportBackend {
    public final int readTimeout;
    public final SecureLoginHolder dataEncoder;

    public TransportBackend(int readTimeout, SecureLoginHolder dataEncoder) {
        this.readTimeout = readTimeout;
        this.dataEncoder = dataEncoder;
    }
}
