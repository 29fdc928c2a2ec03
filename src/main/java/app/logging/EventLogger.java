package app.logging;

import logs.LogRequest;

/** Sends one log request. */
public interface EventLogger {
    void send(LogRequest request);
}
