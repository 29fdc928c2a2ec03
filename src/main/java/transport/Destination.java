package transport;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;


/** The log destination: e is the one instance, d the encodings it accepts. */
public final class Destination {
    public static final Destination e = new Destination();
    public static final Set<Encoding> d = Collections.unmodifiableSet(new HashSet<>(java.util.Arrays.asList(new Encoding("proto"), new Encoding("json"))));
}
