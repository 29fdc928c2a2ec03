package app.collections;

/** Told when a node leaves an {@link OrderedMap}, before it is unlinked. */
public interface Listener {
    void onRemoved(Node node);
}
