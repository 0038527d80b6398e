/*
 * A doubly linked Collection of arbitrary values, null included, built from ChainNode objects that
 * each hold one value. head, tail and count are the whole state, and every insert or unlink
 * updates them together. The add and insert methods return the new node, so callers can later
 * insert next to it, step with nextNode or previousNode, or unlink it directly. Searches such as
 * contains and remove walk from the head using equals. sort and sortNatural rewrite values into
 * the existing nodes instead of moving them, and appendAll moves another list's nodes into this
 * one.
 */
package calralia.core.layout;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

// Nodes are linked from head to tail through successor and back from tail to head through predecessor.
public class LinkedObjectList implements Collection {
    private ChainNode tail;
    private ChainNode head;
    private int count;

    public LinkedObjectList() {
        super();
    }

    /**
     * Calls toFirst before reading, so the whole sequence is copied whatever the cursor's
     * position, and the cursor ends past its last element.
     */
    public LinkedObjectList(ElementCursor cursor) {
        super();
        for (cursor.toFirst(); cursor.hasNext(); cursor.next()) {
            addLast(cursor.current());
        }
    }

    public LinkedObjectList(Object[] values) {
        super();
        for (int i = 0; i < values.length; i++) {
            addLast(values[i]);
        }
    }

    /**
     * Example: on a list holding b, addFirst(a) links a before b, moves head to a and raises count
     * to 2.
     */
    public final ChainNode addFirst(Object value) {
        ChainNode node = newNode(value);
        if (this.head == null) {
            this.tail = node;
            this.head = node;
        } else {
            this.head.predecessor = node;
            node.successor = this.head;
            this.head = node;
        }
        ++this.count;
        return node;
    }

    public final ChainNode addLast(Object value) {
        ChainNode node = newNode(value);
        if (this.tail == null) {
            this.tail = node;
            this.head = node;
        } else {
            this.tail.successor = node;
            node.predecessor = this.tail;
            this.tail = node;
        }
        ++this.count;
        return node;
    }

    /**
     * Clears the node's own links first, so a node taken from another position is linked again
     * without stale neighbours.
     */
    private void linkLast(ChainNode node) {
        node.predecessor = null;
        node.successor = null;
        if (this.tail == null) {
            this.tail = node;
            this.head = node;
        } else {
            this.tail.successor = node;
            node.predecessor = this.tail;
            this.tail = node;
        }
        ++this.count;
    }

    private void linkFirst(ChainNode node) {
        node.predecessor = null;
        node.successor = null;
        if (this.head == null) {
            this.tail = node;
            this.head = node;
        } else {
            this.head.predecessor = node;
            node.successor = this.head;
            this.head = node;
        }
        ++this.count;
    }

    @Override
    public boolean add(Object value) {
        this.addLast(value);
        return true;
    }

    /**
     * add always returns true, so this reports true exactly when the given collection is
     * non-empty.
     */
    @Override
    public boolean addAll(Collection collection) {
        boolean changed = false;
        for (Object e : collection) {
            if (!this.add(e)) continue;
            changed = true;
        }
        return changed;
    }

    /**
     * Unlike the cursor constructor, this starts at the cursor's current position rather than
     * calling toFirst.
     */
    public final void addAllFrom(ElementCursor cursor) {
        while (cursor.hasNext()) {
            this.addLast(cursor.current());
            cursor.next();
        }
    }

    /**
     * node must be null or a node of this list; the head and null cases go straight to addFirst
     * and addLast, so insertBefore(x, null) appends.
     */
    public final ChainNode insertBefore(Object value, ChainNode node) {
        if (node == this.head) {
            return this.addFirst(value);
        }
        if (node == null) {
            return this.addLast(value);
        }
        ChainNode created = newNode(value);
        if (node == null) {
            this.linkFirst(created);
        } else if (node == this.head) {
            this.linkFirst(created);
        } else {
            if (this.tail == null) {
                created.predecessor = null;
                created.successor = null;
                this.tail = created;
                this.head = created;
            } else {
                // Here node is in the list and is not its head, so its predecessor exists and is
                // relinked on both sides.
                ChainNode neighbour = node.predecessor;
                node.predecessor = created;
                created.successor = node;
                neighbour.successor = created;
                created.predecessor = neighbour;
            }
            ++this.count;
        }
        return created;
    }

    /**
     * The tail goes to addLast and null to addFirst, so insertAfter(x, null) puts x at the front.
     */
    public final ChainNode insertAfter(Object value, ChainNode node) {
        if (node == this.tail) {
            return this.addLast(value);
        }
        if (node == null) {
            return this.addFirst(value);
        }
        ChainNode created = newNode(value);
        if (node == null) {
            this.linkLast(created);
        } else if (node == this.tail) {
            this.linkLast(created);
        } else {
            if (this.head == null) {
                created.predecessor = null;
                created.successor = null;
                this.tail = created;
                this.head = created;
            } else {
                // node is not the tail here, so its successor exists.
                ChainNode neighbour = node.successor;
                node.successor = created;
                created.successor = neighbour;
                neighbour.predecessor = created;
                created.predecessor = node;
            }
            ++this.count;
        }
        return created;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public boolean isEmpty() {
        if (this.count == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        this.tail = null;
        this.head = null;
        this.count = 0;
    }

    /**
     * getFirst and removeFirst read head.value, so on an empty list they throw
     * NullPointerException.
     */
    public final Object getFirst() {
        return this.head.value;
    }

    public final Object removeFirst() {
        Object value = this.head.value;
        this.unlink(this.head);
        return value;
    }

    public final ChainNode pushFirst(Object value) {
        return this.addFirst(value);
    }

    public final Object getLast() {
        return this.tail.value;
    }

    public final Object removeLast() {
        return this.unlink(this.tail);
    }

    /**
     * Walks from the head counting positions; any index outside 0 to size-1, negative included,
     * gives null, as does a stored null.
     */
    public final Object get(int index) {
        int i = 0;
        for (ChainNode node = this.head; node != null; node = node.successor, ++i) {
            if (index != i) continue;
            return node.value;
        }
        return null;
    }

    public final ChainNode firstNode() {
        return this.head;
    }

    public final ChainNode lastNode() {
        return this.tail;
    }

    /**
     * Wraps around: for a, b, c, nextNode(c) is a and previousNode(a) is c; on a one-node list
     * both return that node.
     */
    public final ChainNode nextNode(ChainNode node) {
        if (node.successor == null) {
            return this.head;
        }
        return node.successor;
    }

    public final ChainNode previousNode(ChainNode node) {
        if (node.predecessor == null) {
            return this.tail;
        }
        return node.predecessor;
    }

    public static Object nodeValue(ChainNode node) {
        return node.value;
    }

    /**
     * Removes only the first node whose value matches under findNode's rules.
     */
    @Override
    public boolean remove(Object value) {
        ChainNode node;
        if ((node = this.findNode(value)) != null) {
            this.unlink(node);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection collection) {
        int oldSize = this.size();
        // The HashSet copy makes each membership test use the values' hashCode and equals instead
        // of a scan of the collection.
        HashSet set = new HashSet(collection);
        // Moving on from a node just unlinked works because unlink leaves that node's own successor and
        // predecessor untouched.
        for (ChainNode node = this.head; node != null; node = node.successor) {
            if (!set.contains(node.value)) continue;
            this.unlink(node);
        }
        if (oldSize != this.size()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean retainAll(Collection collection) {
        int oldSize = this.size();
        HashSet set = new HashSet(collection);
        for (ChainNode node = this.head; node != null; node = node.successor) {
            if (set.contains(node.value)) continue;
            this.unlink(node);
        }
        if (oldSize != this.size()) {
            return true;
        }
        return false;
    }

    /**
     * node must belong to this list. Its neighbours are joined, head or tail moves when node was
     * at an end, and node keeps its own links. Example: unlinking b from a, b, c sets a.successor
     * to c and c.predecessor to a.
     */
    public final Object unlink(ChainNode node) {
        if (node != this.head) {
            node.predecessor.successor = node.successor;
        } else {
            this.head = node.successor;
        }
        if (node != this.tail) {
            node.successor.predecessor = node.predecessor;
        } else {
            this.tail = node.predecessor;
        }
        --this.count;
        return node.value;
    }

    /**
     * The cursor must be a NodeCursor, or the cast throws ClassCastException. Because unlink
     * leaves the node's links, next on the cursor afterwards still reaches the following node.
     */
    public final Object removeAt(ElementCursor cursor) {
        return this.unlink(((NodeCursor)cursor).node);
    }

    public final ElementCursor cursor() {
        return new NodeCursor();
    }

    @Override
    public Iterator iterator() {
        return ObjectStack.iteratorOf(this.cursor());
    }

    @Override
    public boolean contains(Object value) {
        if (this.findNode(value) != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection collection) {
        for (Object e : collection) {
            if (this.contains(e)) continue;
            return false;
        }
        return true;
    }

    /**
     * A null value matches a node holding null; otherwise the stored value's equals decides, so a
     * node holding null never matches a non-null value.
     */
    public final ChainNode findNode(Object value) {
        for (ChainNode node = this.head; node != null; node = node.successor) {
            if (node.value == null && value == null) {
                return node;
            }
            if (node.value == null || !node.value.equals(value)) continue;
            return node;
        }
        return null;
    }

    @Override
    public Object[] toArray() {
        int i = 0;
        Object[] values = new Object[this.size()];
        ChainNode node = this.head;
        while (node != null) {
            values[i] = node.value;
            node = node.successor;
            ++i;
        }
        return values;
    }

    /**
     * An array shorter than count is replaced by a new one of the same component type and exactly
     * count long; a longer one is filled from index 0, and its later slots keep what they held.
     */
    @Override
    public Object[] toArray(Object[] values) {
        Object[] target = values;
        if (values.length < this.count) {
            Class componentType = values.getClass().getComponentType();
            target = (Object[])Array.newInstance(componentType, this.count);
        }
        int i = 0;
        ChainNode node = this.head;
        while (node != null) {
            target[i++] = node.value;
            node = node.successor;
        }
        return target;
    }

    /**
     * After the swap node.predecessor holds the old tail-side link, so the loop still visits every node
     * starting from the old head.
     */
    public final void reverse() {
        for (ChainNode node = this.head; node != null; node = node.predecessor) {
            ChainNode forward = node.successor;
            node.successor = node.predecessor;
            node.predecessor = forward;
        }
        ChainNode oldHead = this.head;
        this.head = this.tail;
        this.tail = oldHead;
    }

    /**
     * Arrays.sort on objects is stable, so equal values keep their relative order. Nodes stay in
     * place and only their values are rewritten, so a ChainNode held by a caller may afterwards
     * carry a different value.
     */
    public final void sort(Comparator comparator) {
        Object[] values = this.toArray();
        Arrays.sort(values, comparator);
        int i = 0;
        for (ChainNode node = this.head; node != null; node = node.successor, ++i) {
            node.value = values[i];
        }
    }

    /**
     * Values must be mutually Comparable, or Arrays.sort throws ClassCastException.
     */
    public final void sortNatural() {
        Object[] values = this.toArray();
        Arrays.sort(values);
        int i = 0;
        for (ChainNode node = this.head; node != null; node = node.successor, ++i) {
            node.value = values[i];
        }
    }

    /**
     * Moves other's nodes into this list without copying them and leaves other empty. Example:
     * counts 2 and 3 give 5 here and 0 in other. When this list is empty it simply takes other's
     * head and tail.
     */
    public final void appendAll(LinkedObjectList other) {
        if (this.head == null) {
            this.head = other.head;
            this.tail = other.tail;
        } else if (other.head != null) {
            this.tail.successor = other.head;
            other.head.predecessor = this.tail;
            this.tail = other.tail;
        }
        this.count += other.count;
        other.tail = null;
        other.head = null;
        other.count = 0;
    }

    private static ChainNode newNode(Object value) {
        return new ChainNode(value);
    }

    /**
     * Cursor over the enclosing list that starts on the first node; hasNext is true while it rests
     * on a node, and next, previous and current must only be called then.
     */
    public class NodeCursor implements ElementCursor
    {
        private LinkedObjectList list;
        ChainNode node;

        @Override
        public final boolean hasNext() {
            if (this.node != null) {
                return true;
            }
            return false;
        }

        @Override
        public final void next() {
            this.node = this.node.successor;
        }

        @Override
        public final void previous() {
            this.node = this.node.predecessor;
        }

        @Override
        public final void toFirst() {
            this.node = this.list.firstNode();
        }

        @Override
        public final void toLast() {
            this.node = this.list.lastNode();
        }

        @Override
        public final int size() {
            return this.list.size();
        }

        @Override
        public final Object current() {
            return this.node.value;
        }

        protected NodeCursor() {
            this.list = LinkedObjectList.this;
            this.toFirst();
        }
    }
}
