/*
 * Presents a fixed window of another AbstractList as a list of its own, mapping each index onto
 * the source by adding fromIndex.
 */
package app.collect;

import java.util.AbstractList;
import java.util.Objects;
import java.util.RandomAccess;

public final class SubList extends AbstractList implements RandomAccess {

    public final AbstractList source;

    public final int fromIndex;

    public final int count;

    public SubList(AbstractList source, int fromIndex, int toIndex) {
        super();
        this.source = source;
        this.fromIndex = fromIndex;
        // Throws IndexOutOfBoundsException unless 0 <= fromIndex <= toIndex <= source size; with
        // fromIndex 2 and toIndex 5 the window has size 3 and get(0) reads source.get(2).
        Objects.checkFromToIndex(fromIndex, toIndex, source.size());
        this.count = toIndex - fromIndex;
    }

    @Override // java.util.AbstractList
    public final Object get(int index) {
        int size = this.count;
        if (index >= 0 && index < size) {
            return this.source.get(this.fromIndex + index);
        }
        throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
    }

    @Override // java.util.AbstractList
    public final int size() {
        return this.count;
    }
}
