package n1;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import m1.b;

/** The log destination: e is the one instance, d the encodings it accepts. */
public final class a_2 {
    public static final a_2 e = new a_2();
    public static final Set<b> d = Collections.unmodifiableSet(new HashSet<>(java.util.Arrays.asList(new b("proto"), new b("json"))));
}
