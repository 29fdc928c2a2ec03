package events;

import android.view.View;

/** Told of an event about a view. */
public interface ViewEventListener {
    void onEvent(ViewEvent event, View view, boolean handled);
}
