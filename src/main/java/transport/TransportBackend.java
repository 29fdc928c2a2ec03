package transport;

import app.login.SecureLoginHolder;

/** Where log batches are sent: the read timeout and the encoder of the request body. */
public class TransportBackend {
    public int readTimeout;
    public SecureLoginHolder dataEncoder;
}
