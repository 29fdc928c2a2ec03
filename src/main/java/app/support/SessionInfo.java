package app.support;

/** The session a logged task belongs to. */
public class SessionInfo {
}
