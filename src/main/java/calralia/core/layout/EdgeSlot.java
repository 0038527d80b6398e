package calralia.core.layout;

final class EdgeSlot implements ElementCursor {

	EdgeSlot(int i, SlotAllocator slotallocator) {
		locked = false;
		index = i;
		pool = slotallocator;
	}

	@Override
	public final void setValue(Object entry, Object value) {
		Object target = entry;
		do
			try {
				((ListEntry) target).values[index] = value;
				return;
			} catch (IndexOutOfBoundsException e) {
                SlotAllocator slotallocator=pool;
				SlotAllocator.resizeValues((ListEntry) target,
						((ListEntry) target).values.length,
						pool.initialCount);
			}
		while (true);
	}

	@Override
	public final Object getValue(Object entry) {
		return ((ListEntry) entry).values[index];
	}

	@Override
	public final void setBoolean(Object entry, boolean flag) {
		Object target = entry;
		do
			try {
				((ListEntry) target).values[index] = flag ? Boolean.TRUE : Boolean.FALSE;
				return;
			} catch (IndexOutOfBoundsException e) {
                SlotAllocator slotallocator=pool;
				SlotAllocator.resizeValues((ListEntry) target,
						((ListEntry) target).values.length,
						pool.initialCount);
			}
		while (true);
	}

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
	public final void setInt(Object entry, int i) {
		Object target = entry;
		do
			try {
				((ListEntry) target).values[index] = Integer.valueOf(i);
				return;
			} catch (IndexOutOfBoundsException e) {
                SlotAllocator slotallocator=pool;
				SlotAllocator.resizeValues((ListEntry) target,
						((ListEntry) target).values.length,
						pool.initialCount);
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
	public final void setDouble(Object entry, double d) {
		Object target = entry;
		do
			try {
				((ListEntry) target).values[index] = Double.valueOf(d);
				return;
			} catch (IndexOutOfBoundsException e) {
                SlotAllocator slotallocator=pool;
				SlotAllocator.resizeValues((ListEntry) target,
						((ListEntry) target).values.length,
						pool.initialCount);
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

	boolean locked;

	int index;

	private SlotAllocator pool;
}
