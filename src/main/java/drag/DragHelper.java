package drag;

/** Moves a dragged view; continueSettling is true while it is still moving. */
public interface DragHelper {
    boolean continueSettling();
}
