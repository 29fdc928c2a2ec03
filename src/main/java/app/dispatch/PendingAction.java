package app.dispatch;

/** Holds the action that SingleTargetTask kind 1 runs once and then clears. */
public final class PendingAction {
    public Runnable action;
}
