package calralia.core.layout;

import java.util.Stack;
import java.util.Vector;

final class SlotAllocator {

	/**
	 * Pushes 2, 1, 0, so pop() hands out index 0 first.
	 */
	SlotAllocator() {
		capacity = 3;
		growSize = 5;
		freeIndices = new Stack();//空闲索引
		int i = capacity - 1;
		do {
			if (!(i >= 0))
				break;
			freeIndices.push(Integer.valueOf(i));
			i--;
		} while (true);
		issuedSlots = new Vector();
	}

	private int allocateIndex(EntryList entries)//分配索引
	{
		int index;
		if(freeIndices.empty())//空闲索引
		{
			int oldCount = capacity;
			int newCount = capacity + growSize;
			// Only entries currently in the list grow now. Others grow later in addNode, addEdge
			// or the slot setters.
			// grow every entry's value array to make room for the new slots
			for(ListEntry entry = entries.getFirst(); entry != null; entry = entry.next)
			{
				Object grown[] = new Object[newCount];
				System.arraycopy(entry.values, 0, grown, 0, oldCount);
				entry.values = grown;
			}

			// Example: 3 grows to 8; index 3 is returned now and 7..4 are pushed, so 4 pops next.
			for(int free = (capacity + growSize) - 1; free > capacity; free--)
				freeIndices.push(Integer.valueOf(free));

			index = capacity;
			capacity += growSize;
			return index;
		} else
		{
			index = (Integer)freeIndices.pop();//空闲索引
			return index;
		}
	}

	final ElementCursor newNodeSlot(EntryList entries) {
		int index = allocateIndex(entries);
		NodeSlot slot = new NodeSlot(index, this);
		issuedSlots.addElement(slot);
		// A reused index may hold old values, so it is nulled in every entry.
		clearSlot(entries, index);
		return slot;
	}

	final ElementCursor newEdgeSlot(EntryList entries) {
		int index = allocateIndex(entries);
		EdgeSlot slot = new EdgeSlot(index, this);
		issuedSlots.addElement(slot);
		clearSlot(entries, index);
		return slot;
	}

	/**
	 * newLength must be at least oldLength, or arraycopy throws IndexOutOfBoundsException.
	 */
	static void resizeValues(ListEntry entry, int oldLength, int newLength) {
		Object resized[] = new Object[newLength];
		System.arraycopy(entry.values, 0, resized, 0, oldLength);
		entry.values = resized;
	}

	static void clearSlot(EntryList entries, int index) {
		ListEntry entry = entries.getFirst();
		do {
			if (entry == null)
				break;
			entry.values[index] = null;
			entry = entry.next;
		} while (true);
	}

	int capacity;

	private int growSize;

	Stack freeIndices;

	Vector issuedSlots;
}
