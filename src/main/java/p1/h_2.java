package p1;

import android.content.Context;

/** The transport runtime: b(context) sets it up, a() returns it, c(destination) a factory. */
public final class h_2 {
    public static h_2 instance;
    public final Context context;

    public h_2(Context context) {
        this.context = context;
    }

    public static void b(Context context) {
        if (instance == null) {
            instance = new h_2(context.getApplicationContext());
        }
    }

    public static h_2 a() {
        return instance;
    }

    public androidx.fragment.app.f c(Object destination) {
        androidx.fragment.app.f factory = new androidx.fragment.app.f();
        factory.b = destination;
        return factory;
    }
}
