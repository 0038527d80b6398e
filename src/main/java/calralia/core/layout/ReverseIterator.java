/*
 * Adapts a ListIterator to walk backwards, so hasNext and next map to hasPrevious and previous
 * while remove still removes the element last returned.
 */
package calralia.core.layout;

import java.util.Iterator;
import java.util.ListIterator;

final class ReverseIterator<T> implements Iterator<T> {

    private final ListIterator<T> iterator;

    ReverseIterator(ListIterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasPrevious();
    }

    @Override
    public final T next() {
        return iterator.previous();
    }

    @Override
    public final void remove() {
        iterator.remove();
    }
}
