package calralia.core.layout;

import java.util.Stack;
import java.util.Vector;

final class SlotAllocator {

	/**
	 * Pushes 2, 1, 0, so pop() hands out index 0 first.
	 */
	SlotAllocator() {
		initialCount = 3;
		growSize = 5;
		freeIndices = new Stack();//空闲索引
		int i = initialCount - 1;
		do {
			if (!(i >= 0))
				break;
			freeIndices.push(Integer.valueOf(i));
			i--;
		} while (true);
		cursors = new Vector();
	}

	private int allocateIndex(EntryList entrylist)//分配索引
	{
		int i;
		if(freeIndices.empty())//空闲索引
		{
			int j = initialCount;
			int k = initialCount + growSize;
			// Only entries currently in the list grow now. Others grow later in addNode, addEdge
			// or the slot setters.
			int l = j;
			// grow every entry's value array to make room for the new slots
			for(ListEntry listentry = entrylist.getFirst(); listentry != null; listentry = listentry.next)
			{
				Object grown[] = new Object[k];
				System.arraycopy(listentry.values, 0, grown, 0, l);
				listentry.values = grown;
			}

			// Example: 3 grows to 8; index 3 is returned now and 7..4 are pushed, so 4 pops next.
			for(int i1 = (initialCount + growSize) - 1; i1 > initialCount; i1--)
				freeIndices.push(Integer.valueOf(i1));

			i = initialCount;
			initialCount += growSize;
			return i;
		} else
		{
			i = (Integer)freeIndices.pop();//空闲索引
			return i;
		}
	}

	final ElementCursor newNodeSlot(EntryList entrylist) {
		int i = allocateIndex(entrylist);
		NodeSlot nodeslot = new NodeSlot(i, this);
		cursors.addElement(nodeslot);
		// A reused index may hold old values, so it is nulled in every entry.
		clearSlot(entrylist, i);
		return nodeslot;
	}

	final ElementCursor newEdgeSlot(EntryList entrylist) {
		int i = allocateIndex(entrylist);
		EdgeSlot edgeslot = new EdgeSlot(i, this);
		cursors.addElement(edgeslot);
		clearSlot(entrylist, i);
		return edgeslot;
	}

	/**
	 * j must be at least i, or arraycopy throws IndexOutOfBoundsException.
	 */
	static void resizeValues(ListEntry listentry, int i, int j) {
		Object resized[] = new Object[j];
		System.arraycopy(listentry.values, 0, resized, 0, i);
		listentry.values = resized;
	}

	static void clearSlot(EntryList entrylist, int i) {
		ListEntry listentry = entrylist.getFirst();
		do {
			if (listentry == null)
				break;
			listentry.values[i] = null;
			listentry = listentry.next;
		} while (true);
	}

	int initialCount;

	private int growSize;

	Stack freeIndices;

	Vector cursors;
}
