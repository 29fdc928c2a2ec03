package lifecycle;

import androidx.lifecycle.LifecycleRegistry;

/**
 * The process owner's counters: started and resumed activities, whether pause and stop were sent,
 * and the registry.
 */
public class ProcessCounters {
    public int startedCount;
    public int resumedCount;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public LifecycleRegistry registry;
}
