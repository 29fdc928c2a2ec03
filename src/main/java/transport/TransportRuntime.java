package transport;

import android.content.Context;
import common.ThreePartHolder;

/** The transport runtime: b(context) sets it up, a() returns it, c(destination) a factory. */
public final class TransportRuntime {
    public static TransportRuntime instance;
    public final Context context;

    public TransportRuntime(Context context) {
        this.context = context;
    }

    public static void b(Context context) {
        if (instance == null) {
            instance = new TransportRuntime(context.getApplicationContext());
        }
    }

    public static TransportRuntime a() {
        return instance;
    }

    public ThreePartHolder c(Object destination) {
        ThreePartHolder factory = new ThreePartHolder();
        factory.b = destination;
        return factory;
    }
}
