package app.ui;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RouteResolver {
    // route types in order of preference when no saved route matches
    public static final List preferredTypes = CollectionsKt.listOf(new String[]{
            "Headset", "Headphones", "HearingAid", "GenericUsb", "Bluetooth",
            "Earpiece", "Speaker", "Hdmi", "AuxLine", "Telephony"
    });

    public static Resolution resolveRoute(String preferredId, ArrayList routes) {
        // A non-empty saved id that exactly matches a routeId wins outright and is reported as
        // kept.
        if (preferredId != null && !StringsKt.isBlank(preferredId)) {
            for (int i = 0, size = routes.size(); i < size; i++) {
                Route r = (Route) routes.get(i);
                if (Intrinsics.areEqual(r.routeId, preferredId)) {
                    return new Resolution(r, true);
                }
            }
        }

        Route selected = null;
        if (!routes.isEmpty()) {
            // Otherwise the first route of the highest-ranked type wins. For example, a Speaker
            // and a Bluetooth route give Bluetooth.
            for (Object typeObj : preferredTypes) {
                String type = (String) typeObj;
                for (int j = 0, size2 = routes.size(); j < size2; j++) {
                    Route r2 = (Route) routes.get(j);
                    if (Intrinsics.areEqual(r2.routeType, type)) {
                        selected = r2;
                        break;
                    }
                }
                if (selected != null) break;
            }
            // When no route has a listed type, the choice falls to the first route.
            if (selected == null) {
                selected = (Route) CollectionsKt.first(routes);
            }
        }

        // An empty list yields a null route with preferenceKept false.
        return new Resolution(selected, false);
    }
}
