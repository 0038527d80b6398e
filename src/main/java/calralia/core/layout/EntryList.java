/*
 * Keeps a doubly linked list of ListEntry objects through their own prev and next fields, with a
 * size counter, and hands out cursors that walk it from first to last.
 */
package calralia.core.layout;

final class EntryList {

	private ListEntry first;//第一条目

	private ListEntry last;//最后条目

	private int size;//条目大小

	public final int getSize() {
		return size;//获取条目大小
	}

	final boolean isEmpty() //是否为空
	{
		if (size == 0)
			return true;
		return false;
	}

	final ListEntry getFirst() {
		return first;//获取第一条目
	}

	public final void append(ListEntry entry) //添加
	{
		size++;
		entry.prev = last;
		entry.next = null;
		if (last != null) {
			last.next = entry;//最后条目
			last = entry;//最后条目
		} else {
			last = first = entry;//第一条目  //最后条目
		}
	}

	/**
	 * A null anchor means append. Otherwise the entry is linked in just before the anchor, and it
	 * becomes first when the anchor had no predecessor.
	 */
	final void insertBefore(ListEntry entry, ListEntry anchor) 
	{
		if (anchor == null) {
			append(entry);
			return;
		}
		ListEntry previous;
		if ((previous = anchor.prev) != null) {
			previous.next = entry;
		} else {
			first = entry;//第一条目
		}
		entry.prev = previous;
		entry.next = anchor;
		anchor.prev = entry;
		size++;
	}

	/**
	 * Membership is not checked, so the entry must be in this list. Its own prev and next stay
	 * set, and Graph.addEdge relies on that to reinsert an edge near its old place.
	 */
	final void remove(ListEntry entry)//移除条目
	{
		ListEntry next = entry.next;
		ListEntry previous = entry.prev;
		size--;
		if (next != null) {
			next.prev = previous;
		} else {
			last = previous;
		}
		if (previous != null) {
			previous.next = next;//下一条目
		} else {
			first = next;
		}
	}

	final ElementCursor newCursor() {
		return new ListCursor();
	}

	final class ListCursor implements ElementCursor {

		@Override
		public final void next() {
			current = current.next;//当前条目
		}

		@Override
		public final void previous() {
			current = current.prev;
		}

		@Override
		public final void toLast() {
			current = list.last;
		}

		@Override
		public final void toFirst() {
			current = list.first;//第一条
		}

		@Override
		public final int size() {
			return list.size;
		}

		@Override
		public final Object current() {
			return current;
		}

		@Override
		public final DualChainGraph currentNode() {
			return (DualChainGraph) current;
		}

		@Override
		public final Edge currentEdge() {
			return (Edge) current;
		}

		/**
		 * This is true while the cursor stands on an entry, so a loop of hasNext then next visits
		 * the last entry too and stops after it.
		 */
		@Override
		public final boolean hasNext() {
			if (current != null)
				return true;
			return false;
		}

		private ListEntry current;

		private EntryList list;

		ListCursor() {
			list = EntryList.this;
			current = first;
		}
	}
}
