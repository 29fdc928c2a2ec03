package lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

/** The process lifecycle registry; handleEvent(event) hands an event on to it. */
public class ProcessRegistry {
    public LifecycleRegistry registry;

    public void handleEvent(ProcessEvent event) {
        this.registry.handleLifecycleEvent(event == ProcessEvent.ON_PAUSE ? Lifecycle.Event.ON_PAUSE : Lifecycle.Event.ON_STOP);
    }
}
