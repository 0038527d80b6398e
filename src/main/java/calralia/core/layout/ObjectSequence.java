/*
 * Ordered sequence of objects kept in a LinkedObjectList and exposed only through cursors and its
 * size. It can be filled from a Vector, and reversed returns a new sequence rather than changing
 * this one. pointIterator wraps a list cursor so callers can read each element as a Point2D.
 */
package calralia.core.layout;

import java.util.Vector;

public final class ObjectSequence {
    private LinkedObjectList list;

    public ObjectSequence() {
        this.list = new LinkedObjectList();
    }

    public ObjectSequence(Vector vector) {
        super();
        // A null Vector gives an empty sequence; otherwise elements are copied in index order.
        if (vector == null) {
            this.list = new LinkedObjectList();
            return;
        }
        this.list = new LinkedObjectList();
        int i = 0;
        while (i < vector.size()) {
            this.list.add(vector.elementAt(i));
            ++i;
        }
    }

    public final ElementCursor iterator() {
        return this.list.cursor();
    }

    public final ElementCursor pointIterator() {
        return new LocationCursor(this.list.cursor());
    }

    /**
     * Inserting each element at index 0 reverses the order: a, b, c becomes c, b, a in the Vector
     * and then in the new sequence.
     */
    public final ObjectSequence reversed() {
        Vector vector = new Vector();
        ElementCursor cursor = this.list.cursor();
        while (cursor.hasNext()) {
            vector.insertElementAt(cursor.current(), 0);
            cursor.next();
        }
        return new ObjectSequence(vector);
    }

    public final int size() {
        return this.list.size();
    }

    /**
     * Passes every call to the wrapped cursor; currentLocation casts the current element, so it
     * throws ClassCastException for anything that is not a Point2D.
     */
    final class LocationCursor
    implements ElementCursor
    {
        private ElementCursor delegate;

        @Override
        public final boolean hasNext() {
            return this.delegate.hasNext();
        }

        @Override
        public final void next() {
            this.delegate.next();
        }

        @Override
        public final void previous() {
            this.delegate.previous();
        }

        @Override
        public final void toFirst() {
            this.delegate.toFirst();
        }

        @Override
        public final void toLast() {
            this.delegate.toLast();
        }

        @Override
        public final Object current() {
            return this.delegate.current();
        }

        @Override
        public final int size() {
            return this.delegate.size();
        }

        @Override
        public final Point2D currentLocation() {
            return (Point2D)this.delegate.current();
        }

        LocationCursor(ElementCursor delegate) {
            this.delegate = delegate;
        }
    }
}
