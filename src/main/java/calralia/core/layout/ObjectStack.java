/*
 * A fixed-capacity array stack, plus static factories that build edge comparators, iterators and
 * array-backed node or edge attribute cursors; top indexes the topmost element and is -1 when
 * empty.
 */
package calralia.core.layout;

import java.util.Comparator;
import java.util.Iterator;

public final class ObjectStack {
    private Object[] items;
    private int top;

    /**
     * peek and pop do not check isEmpty: on an empty stack they read index -1 and throw
     * ArrayIndexOutOfBoundsException.
     */
    public final Object peek() {
        return items[top];
    }

    public final Object pop() {
        return items[top--];
    }

    /**
     * The array never grows; a push beyond the capacity given to the constructor throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void push(Object element) {
        items[++top] = element;
    }

    public final boolean isEmpty() {
        return top < 0;
    }

    public ObjectStack(int capacity) {
        items = new Object[capacity];
        top = -1;
    }

    public static Comparator primaryComparator(ElementCursor metric) {
        return new PrimaryComparator(metric);
    }

    public static Comparator secondaryComparator(ElementCursor metric) {
        return new SecondaryComparator(metric);
    }

    public static Iterator iteratorOf(ElementCursor data) {
        return new IteratorAdapter(data);
    }

    /**
     * Each sequence factory passes its array in the argument slot for its element type and null in
     * the other two.
     */
    public static ElementCursor nodeDoubleSequence(double[] data) {
        return new NodeArrayAttributes(data, null, null);
    }

    public static ElementCursor nodeIntSequence(int[] data) {
        return new NodeArrayAttributes(null, data, null);
    }

    public static ElementCursor nodeBooleanSequence(boolean[] data) {
        return new NodeArrayAttributes(null, null, data);
    }

    public static ElementCursor edgeIntSequence(int[] data) {
        return new EdgeArrayAttributes(data, null, null);
    }

    public static ElementCursor edgeBooleanSequence(boolean[] data) {
        return new EdgeArrayAttributes(null, data, null);
    }

    public static ElementCursor edgeObjectSequence(Object[] data) {
        return new EdgeArrayAttributes(null, null, data);
    }
}
