package app.collections;

import java.util.AbstractMap;

/** One entry of an {@link OrderedMap}, linked to its neighbours. */
public class Node extends AbstractMap.SimpleEntry {
    public final Object key;
    public final Object value;
    public Node next;
    public Node prev;

    public Node(Object key, Object value) {
        super(key, value);
        this.key = key;
        this.value = value;
    }
}
