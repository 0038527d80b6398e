/*
 * Default value accessors for ElementCursor implementations, each throwing
 * UnsupportedOperationException; subclasses may override getValue, getInt and getBoolean, but
 * getDouble is final and cannot be overridden.
 */
package calralia.core.layout;

public abstract class AbstractCursor implements ElementCursor {

    @Override
    public Object getValue(Object item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getInt(Object item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double getDouble(Object item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getBoolean(Object item) {
        throw new UnsupportedOperationException();
    }
}
