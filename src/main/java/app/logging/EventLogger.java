package app.logging;

/** Sends one log request. */
public interface EventLogger {
    void send(androidx.emoji2.text.r_2 request);
}
