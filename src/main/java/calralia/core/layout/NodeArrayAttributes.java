package calralia.core.layout;

/**
 * Node attributes are held in arrays at the slot given by indexedCount, so each array must be
 * longer than the largest value it returns.
 */
final class NodeArrayAttributes implements ElementCursor {
    private double[] doubleValues;
    private int[] intValues;
    private boolean[] boolValues;

    @Override
    public final Object getValue(Object element) {
        ((Node) element).indexedCount();
        return null;
    }

    @Override
    public final double getDouble(Object element) {
        return doubleValues[((Node) element).indexedCount()];
    }

    @Override
    public final int getInt(Object element) {
        return intValues[((Node) element).indexedCount()];
    }

    @Override
    public final boolean getBoolean(Object element) {
        return boolValues[((Node) element).indexedCount()];
    }

    @Override
    public final void setValue(Object element, Object value) {
        ((Object[]) null)[((Node) element).indexedCount()] = value;
    }

    @Override
    public final void setDouble(Object element, double value) {
        doubleValues[((Node) element).indexedCount()] = value;
    }

    @Override
    public final void setInt(Object element, int value) {
        intValues[((Node) element).indexedCount()] = value;
    }

    @Override
    public final void setBoolean(Object element, boolean value) {
        boolValues[((Node) element).indexedCount()] = value;
    }

    /**
     * Keeps the caller's arrays, and the setters write straight into them.
     */
    NodeArrayAttributes(double[] doubleValues, int[] intValues, boolean[] boolValues) {
        this.doubleValues = doubleValues;
        this.intValues = intValues;
        this.boolValues = boolValues;
    }
}
