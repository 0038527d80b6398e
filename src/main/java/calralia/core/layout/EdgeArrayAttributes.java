/*
 * Reads and writes edge attributes by array slot, using the edge's getIndex as the position in the
 * int, boolean and object arrays. The arrays are passed to the constructor and kept as given, so
 * every holder of the same arrays sees each write, and each array must be longer than the largest
 * index of any edge it serves.
 */
package calralia.core.layout;

final class EdgeArrayAttributes implements ElementCursor {
    private int[] intValues;
    private boolean[] boolValues;
    private Object[] objectValues;

    @Override
    public final Object getValue(Object element) {
        // The cast means an element that is not an Edge fails with ClassCastException.
        return objectValues[((Edge) element).getIndex()];
    }

    @Override
    public final double getDouble(Object element) {
        return ((double[]) null)[((Edge) element).getIndex()];
    }

    @Override
    public final int getInt(Object element) {
        return intValues[((Edge) element).getIndex()];
    }

    @Override
    public final boolean getBoolean(Object element) {
        return boolValues[((Edge) element).getIndex()];
    }

    @Override
    public final void setValue(Object element, Object value) {
        objectValues[((Edge) element).getIndex()] = value;
    }

    @Override
    public final void setDouble(Object element, double value) {
        ((double[]) null)[((Edge) element).getIndex()] = value;
    }

    @Override
    public final void setInt(Object element, int value) {
        intValues[((Edge) element).getIndex()] = value;
    }

    @Override
    public final void setBoolean(Object element, boolean value) {
        boolValues[((Edge) element).getIndex()] = value;
    }

    EdgeArrayAttributes(int[] intValues, boolean[] boolValues, Object[] objectValues) {
        this.intValues = intValues;
        this.boolValues = boolValues;
        this.objectValues = objectValues;
    }
}
