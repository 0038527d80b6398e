/*
 * Adapts an ElementCursor to java.util.Iterator: next returns the cursor's current element and
 * only then advances it, so the cursor must sit on its first element when wrapped; remove is
 * unsupported.
 */
package calralia.core.layout;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class IteratorAdapter implements Iterator {
    private ElementCursor source;

    @Override
    public final boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public final Object next() {
        if (!source.hasNext()) {
            throw new NoSuchElementException();
        } else {
            Object result = source.current();
            source.next();
            return result;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    public IteratorAdapter(ElementCursor source) {
        this.source = source;
    }
}
