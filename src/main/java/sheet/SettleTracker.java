package sheet;

import drag.DragHelper;

/** Keeps a side sheet settling towards targetState while its drag helper moves. */
public abstract class SettleTracker {
    public boolean scheduled;
    public Object behavior;
    public DragHelper dragHelper;
    public int targetState;

    public abstract void settle(int state);
}
