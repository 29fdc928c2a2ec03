package transport;

import java.net.URL;

/** The outcome of one send: the status code, a redirect address and the wait before the next. */
public final class SendResponse {
    public final int code;
    public final URL redirect;
    public final long nextRequestWaitMillis;

    public SendResponse(int code, URL redirect, long nextRequestWaitMillis) {
        this.code = code;
        this.redirect = redirect;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }
}
