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

	/**
	 * Constant time; the entry's old links are overwritten.
	 */
	public final void append(ListEntry listentry) //添加
	{
		size++;
		listentry.prev = last;
		listentry.next = null;
		if (last != null) {
			last.next = listentry;//最后条目
			last = listentry;//最后条目
		} else {
			last = first = listentry;//第一条目  //最后条目
		}
	}

	/**
	 * A null anchor appends. The anchor must already be in this list; that is not checked.
	 */
	final void insertBefore(ListEntry listentry, ListEntry listentry1) 
	{
		if (listentry1 == null) {
			append(listentry);
			return;
		}
		ListEntry listentry2;
		if ((listentry2 = listentry1.prev) != null) {
			listentry2.next = listentry;
		} else {
			first = listentry;//第一条目
		}
		listentry.prev = listentry2;
		listentry.next = listentry1;
		listentry1.prev = listentry;
		size++;
	}

	/**
	 * The entry must be in this list. Its own prev and next are left unchanged, and Graph.addEdge
	 * uses the old next to restore its position.
	 */
	final void remove(ListEntry listentry)//移除条目
	{
		ListEntry listentry1 = listentry.next;
		ListEntry listentry2 = listentry.prev;
		size--;
		if (listentry1 != null) {
			listentry1.prev = listentry2;
		} else {
			last = listentry2;
		}
		if (listentry2 != null) {
			listentry2.next = listentry1;//下一条目
		} else {
			first = listentry1;
		}
	}

	final ElementCursor newCursor() {
		return new ListCursor();
	}

	/**
	 * Starts at the first entry. hasNext() is true while current is non-null, so loops read first
	 * and call next() after. next() past the end throws NullPointerException.
	 */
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
		public final int size2() {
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

		@Override
		public final boolean hasNext() {
			if (current != null)
				return true;
			return false;
		}

		private ListEntry current;

		private EntryList list;

		/**
		 * current is taken from the list when the cursor is created; entries added at the front
		 * later are not visited.
		 */
		ListCursor() {
			list = EntryList.this;
			current = first;
		}
	}
}
