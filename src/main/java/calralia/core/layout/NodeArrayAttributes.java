/*
 * Reads and writes node attributes of type double, int and boolean by the node's getIndex slot.
 * The arrays are given to the constructor and kept as given, so writes show up for every other
 * holder of the same arrays. Object values have no array here.
 */
package calralia.core.layout;

/**
 * Node attributes are held in arrays at the slot given by getIndex, so each array must be
 * longer than the largest value it returns.
 */
final class NodeArrayAttributes implements ElementCursor {
    private double[] doubleValues;
    private int[] intValues;
    private boolean[] boolValues;

    @Override
    public final Object getValue(Object element) {
        ((DualChainGraph) element).getIndex();
        return null;
    }

    @Override
    public final double getDouble(Object element) {
        // With index 5 this reads doubleValues[5], so an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        return doubleValues[((DualChainGraph) element).getIndex()];
    }

    @Override
    public final int getInt(Object element) {
        return intValues[((DualChainGraph) element).getIndex()];
    }

    @Override
    public final boolean getBoolean(Object element) {
        return boolValues[((DualChainGraph) element).getIndex()];
    }

    @Override
    public final void setValue(Object element, Object value) {
        ((Object[]) null)[((DualChainGraph) element).getIndex()] = value;
    }

    @Override
    public final void setDouble(Object element, double value) {
        doubleValues[((DualChainGraph) element).getIndex()] = value;
    }

    @Override
    public final void setInt(Object element, int value) {
        intValues[((DualChainGraph) element).getIndex()] = value;
    }

    @Override
    public final void setBoolean(Object element, boolean value) {
        boolValues[((DualChainGraph) element).getIndex()] = value;
    }

    NodeArrayAttributes(double[] doubleValues, int[] intValues, boolean[] boolValues) {
        this.doubleValues = doubleValues;
        this.intValues = intValues;
        this.boolValues = boolValues;
    }
}
