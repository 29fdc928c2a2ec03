package command;

/** Marks a holder that handles a command. */
public interface ActionHandler {
}
