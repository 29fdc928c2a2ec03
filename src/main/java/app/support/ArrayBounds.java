package app.support;

/** Bounds checks of array copies. */
public final class ArrayBounds {
    private ArrayBounds() {
    }

    /** Fails when a copy would end past the array's size. */
    public static void checkCopyRange(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
