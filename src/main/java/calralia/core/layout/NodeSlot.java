package calralia.core.layout;

/**
 * A handle to one fixed index in the values array of every node; released is set when the slot is given back.
 */
final class NodeSlot implements ElementCursor {

	NodeSlot(int index, SlotAllocator pool) {
		released = false;
		this.index = index;
		this.pool = pool;
	}

	/**
	 * If the entry's array predates a slot growth, it is grown to pool.capacity and the write
	 * retried. The loop ends because allocated indices are always below capacity. Example: a
	 * 3-element array written at index 3 after growth to 8 becomes 8 long.
	 */
	@Override
	public final void setValue(Object entry, Object value) {
		do
			try {
				((ListEntry) entry).values[index] = value;
				return;
			} catch (IndexOutOfBoundsException e) {
				SlotAllocator.resizeValues((ListEntry) entry,
						((ListEntry) entry).values.length,
						pool.capacity);
			}
		while (true);
	}

	/**
	 * Reads are not resized. An unset slot gives null, and an entry whose array is shorter than
	 * index throws.
	 */
	@Override
	public final Object getValue(Object entry) {
		return ((ListEntry) entry).values[index];
	}

	@Override
	public final void setBoolean(Object entry, boolean flag) {
		do {
			try {
				((ListEntry) entry).values[index] = flag ? Boolean.TRUE : Boolean.FALSE;
				return;
			} catch (IndexOutOfBoundsException e) {
				SlotAllocator.resizeValues((ListEntry) entry, ((ListEntry) entry).values.length, pool.capacity);
			}
		} while (true);
	}

	/**
	 * Unset gives false. A value stored as another type throws ClassCastException.
	 */
	@Override
	public final boolean getBoolean(Object entry) {
		Object stored;
		if ((stored = ((ListEntry) entry).values[index]) == null)
			return false;
		else {
			return ((Boolean) stored).booleanValue();
		}
	}

	@Override
	public final void setInt(Object entry, int value) {
		do
			try {
				((ListEntry) entry).values[index] = Integer.valueOf(value);
				return;
			} catch (IndexOutOfBoundsException e) {
				SlotAllocator.resizeValues((ListEntry) entry,
						((ListEntry) entry).values.length,
						pool.capacity);
			}
		while (true);
	}

	/**
	 * Unset gives 0. A non-Integer value throws ClassCastException.
	 */
	@Override
	public final int getInt(Object entry) {
		Object stored;
		if ((stored = ((ListEntry) entry).values[index]) == null)
			return 0;
		else {
			return ((Integer) stored).intValue();
		}
	}

	@Override
	public final void setDouble(Object entry, double value) {
		do
			try {
				((ListEntry) entry).values[index] = Double.valueOf(value);
				return;
			} catch (IndexOutOfBoundsException e) {
				SlotAllocator.resizeValues((ListEntry) entry, ((ListEntry) entry).values.length, pool.capacity);
			}
		while (true);
	}

	/**
	 * Unset gives 0.0. A non-Double value throws ClassCastException.
	 */
	@Override
	public final double getDouble(Object entry) {
		Object stored;
		if ((stored = ((ListEntry) entry).values[index]) == null)
			return 0.0D;
		else {
			return ((Double) stored).doubleValue();
		}
	}

	/**
	 * Set when the slot is released; a second release then throws.
	 */
	boolean released;

	int index;

	private SlotAllocator pool;
}
