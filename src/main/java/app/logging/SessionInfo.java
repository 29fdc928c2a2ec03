package app.logging;

/** The session a logged task belongs to. */
public class SessionInfo {
}
