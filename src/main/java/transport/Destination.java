package transport;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The log destination: INSTANCE is the one instance, ENCODINGS the encodings it accepts. */
public final class Destination {
    public static final Destination INSTANCE = new Destination();
    public static final Set<Encoding> ENCODINGS = Collections.unmodifiableSet(new HashSet<>(java.util.Arrays.asList(new Encoding("proto"), new Encoding("json"))));
}
