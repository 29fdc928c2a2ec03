package app.collections;

import java.util.Iterator;

/** Walks an {@link OrderedMap} from head to tail, skipping nodes removed while it walks. */
public class OrderedIterator implements Iterator, Listener {
    public Node next;
    public final Node tail;

    public OrderedIterator(Node head, Node tail, int kind) {
        this.next = head;
        this.tail = tail;
    }

    @Override
    public boolean hasNext() {
        return this.next != null;
    }

    @Override
    public Object next() {
        Node current = this.next;
        this.next = current == this.tail ? null : current.next;
        return current;
    }

    @Override
    public void onRemoved(Node node) {
        if (node == this.next) {
            this.next = node == this.tail ? null : node.next;
        }
    }
}
