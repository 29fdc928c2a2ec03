/*
 * Holds one runtime for the whole process. initialize builds it from the application context only
 * when none exists, so later calls keep the first one, and getInstance returns null until then.
 * newFactory returns a new ThreePartHolder with the destination in its first field.
 */
package transport;

import android.content.Context;
import common.ThreePartHolder;

/** The transport runtime: initialize(context) sets it up, getInstance() returns it, newFactory(destination) a factory. */
public final class TransportRuntime {
    public static TransportRuntime instance;
    public final Context context;

    public TransportRuntime(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new TransportRuntime(context.getApplicationContext());
        }
    }

    public static TransportRuntime getInstance() {
        return instance;
    }

    public ThreePartHolder newFactory(Object destination) {
        ThreePartHolder factory = new ThreePartHolder();
        factory.first = destination;
        return factory;
    }
}
