/*
 * Walks a list or an object array from the start, one element per next call, keeping the position
 * in the index field, which starts at 0. The list branch checks hasNext before reading. The array
 * branch reads first and turns an out-of-bounds read into NoSuchElementException. Both branches
 * refuse removal.
 */
package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over a {@link java.util.List} (kind 0) or an object array (any other kind).
 */
public class IndexedIterator implements Iterator {

    public final int kind;
    public final Object source;
    /**
     * Position of the next element to return; equals the list size or array length once the
     * iterator is exhausted.
     */
    public int index;

    public IndexedIterator(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.index < ((java.util.List) this.source).size();
            default:
                return this.index < ((Object[]) this.source).length;
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        String message;
        switch (this.kind) {
            case 0:
                if (hasNext()) {
                    Object list = this.source;
                    int current = this.index;
                    this.index = current + 1;
                    return ((java.util.List) list).get(current);
                }
                throw new NoSuchElementException();
            default:
                try {
                    Object array = this.source;
                    int current = this.index;
                    this.index = current + 1;
                    return ((Object[]) array)[current];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Undoes the increment so a failed call leaves index at the array length, and
                    // later calls fail the same way instead of drifting further.
                    this.index--;
                    message = e.getMessage();
                    throw new NoSuchElementException(message);
                }
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
