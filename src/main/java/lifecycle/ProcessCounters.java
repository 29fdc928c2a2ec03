package lifecycle;

/**
 * The process owner's counters: a started and b resumed activities, c pause sent, d stop sent, and
 * the registry f_2.
 */
public class ProcessCounters {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public ProcessRegistry f_2;
}
