/*
 * Reads and writes one property for every edge through a fixed index into each edge's values
 * array, handed out by a SlotAllocator. Getters treat a null entry as false, 0 or 0.0, so unset
 * values read as those defaults. Setters grow the array to the pool's current capacity when the
 * index is past its end, then retry the write.
 */
package calralia.core.layout;

final class EdgeSlot implements ElementCursor {

	EdgeSlot(int index, SlotAllocator pool) {
		released = false;
		this.index = index;
		this.pool = pool;
	}

	@Override
	public final void setValue(Object entry, Object value) {
		// Edges whose array is older than a slot growth are short. For example, a 3-long array
		// written at index 4 after growth to 8 becomes 8 long, and the write succeeds on the next
		// pass.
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

	@Override
	public final Object getValue(Object entry) {
		return ((ListEntry) entry).values[index];
	}

	@Override
	public final void setBoolean(Object entry, boolean flag) {
		do
			try {
				((ListEntry) entry).values[index] = flag ? Boolean.TRUE : Boolean.FALSE;
				return;
			} catch (IndexOutOfBoundsException e) {
				SlotAllocator.resizeValues((ListEntry) entry,
						((ListEntry) entry).values.length,
						pool.capacity);
			}
		while (true);
	}

	@Override
	public final boolean getBoolean(Object entry) {
		Object stored;
		if ((stored = ((ListEntry) entry).values[index]) == null)
			return false;
		else {
			// A non-Boolean stored through setValue at this index makes this cast throw
			// ClassCastException.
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
				SlotAllocator.resizeValues((ListEntry) entry,
						((ListEntry) entry).values.length,
						pool.capacity);
			}
		while (true);
	}

	@Override
	public final double getDouble(Object entry) {
		Object stored;
		if ((stored = ((ListEntry) entry).values[index]) == null)
			return 0.0D;
		else {
			return ((Double) stored).doubleValue();
		}
	}

	boolean released;

	int index;

	private SlotAllocator pool;
}
