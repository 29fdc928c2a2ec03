package app.dispatch;

/** A dialog with an action waiting to run; runPending runs it once. */
public abstract class DialogBase {
    public Runnable pending;

    public static void runPending(DialogBase dialog) {
        Runnable action = dialog.pending;
        dialog.pending = null;
        if (action != null) {
            action.run();
        }
    }
}
