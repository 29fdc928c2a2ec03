/*
 * Insertion-ordered collection of key/value nodes kept as a doubly linked list between head and
 * tail. Every iterator handed out is registered in a WeakHashMap, so remove can tell each live
 * iterator about a node before unlinking it. Iterators nobody references can drop out of that map.
 * equals walks both maps' iterators pairwise in order, while hashCode sums entry hashes and so
 * ignores order.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class OrderedMap implements Iterable {
    /**
     * null only when the map is empty, together with tail.
     */
    public Node head;
    public Node tail;
    /**
     * Iterators are held as weak keys; the Boolean value is not read here.
     */
    public final WeakHashMap iterators = new WeakHashMap();
    /**
     * Counts linked nodes and is lowered only after a node is found.
     */
    public int size = 0;

    /**
     * Returns the removed value, or null when the key is absent. A stored null value also yields
     * null, so the result alone cannot tell the two cases apart.
     */
    public Object remove(Object key) {
        Node node = findNode(key);

        if (node == null) {
            return null;
        }

        size--;

        // Notify live iterators before the node is unlinked.
        if (!iterators.isEmpty()) {
            // Each registered iterator is cast to Listener, so anything put in this map must
            // implement it.
            for (Object iterator : iterators.keySet()) {
                ((Listener) iterator).onRemoved(node);
            }
        }

        // Relinks the neighbours. Removing the head moves head to the next node, and removing the
        // tail moves tail back.
        Node prev = node.prev;
        if (prev != null) prev.next = node.next;
        else head = node.next;
        Node next = node.next;
        if (next != null) next.prev = prev;
        else tail = prev;

        // Clearing the removed node's links keeps it from pointing back into the list.
        node.next = null;
        node.prev = null;
        return node.value;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OrderedMap)) {
            return false;
        }
        OrderedMap other = (OrderedMap) obj;
        // A size mismatch returns early, before any iteration.
        if (size != other.size) {
            return false;
        }
        Iterator iterator = iterator();
        Iterator otherIterator = other.iterator();
        while (true) {
            OrderedIterator orderedIterator = (OrderedIterator) iterator;
            if (!orderedIterator.hasNext() || !((OrderedIterator) otherIterator).hasNext()) {
                break;
            }
            Map.Entry entry = (Map.Entry) orderedIterator.next();
            Object otherEntry = ((OrderedIterator) otherIterator).next();
            // Entries are compared in order, so the same pairs inserted in a different order make
            // the maps unequal.
            if (entry == null ? otherEntry != null : !entry.equals(otherEntry)) {
                return false;
            }
        }
        // Both sides must be exhausted together; one running out first means unequal.
        return !((OrderedIterator) iterator).hasNext() && !((OrderedIterator) otherIterator).hasNext();
    }

    /**
     * Summing entry hashes gives equal maps equal hashes. Maps holding the same entries in
     * different orders also share a hash but are not equal.
     */
    public final int hashCode() {
        int hashCode = 0;
        Iterator iterator = iterator();
        while (true) {
            OrderedIterator orderedIterator = (OrderedIterator) iterator;
            if (!orderedIterator.hasNext()) {
                return hashCode;
            }
            hashCode += ((Map.Entry) orderedIterator.next()).hashCode();
        }
    }

    /**
     * Linear scan from head that calls equals on each stored key. Every stored key must be
     * non-null, and a miss returns null after visiting all nodes.
     */
    public Node findNode(Object key) {
        Node node = head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Starts at head, and each call registers the new iterator. This includes the iterators that
     * equals, hashCode and toString create internally.
     */
    public final Iterator iterator() {
        OrderedIterator iterator = new OrderedIterator(head, tail, 0);
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        Iterator iterator = iterator();
        while (true) {
            OrderedIterator orderedIterator = (OrderedIterator) iterator;
            if (!orderedIterator.hasNext()) {
                sb.append("]");
                return sb.toString();
            }
            // Separators are added only while more entries follow, so the output is "[]" when
            // empty or "[a, b]" for two entries.
            sb.append(((Map.Entry) orderedIterator.next()).toString());
            if (orderedIterator.hasNext()) {
                sb.append(", ");
            }
        }
    }
}
