package app.logging;

import java.util.HashMap;

import common.ThreePartHolder;

/** The event encoders: CONFIG registers them, the transforms turn events into bytes. */
public class EventEncoders {
    public static final EventEncoders CONFIG = new EventEncoders();
    public static final EventTransformer JSON_TRANSFORM = new EventTransformer(0);
    public static final EventTransformer PROTO_TRANSFORM = new EventTransformer(1);

    public static void initialize() {
    }

    /** Fills the encoder maps first (by type) and second (by value type) of the given config. */
    public void configure(ThreePartHolder config) {
        if (config.first == null) {
            config.first = new HashMap();
        }
        if (config.second == null) {
            config.second = new HashMap();
        }
    }
}
