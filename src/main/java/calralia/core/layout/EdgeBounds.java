/*
 * Holds a head and tail edge with start and end ints; the constructor's byte argument is unused.
 */
package calralia.core.layout;

final class EdgeBounds {

	Edge head;

	Edge tail;

	int start;

	int end;

	private EdgeBounds() {
	}

	EdgeBounds(byte marker) {
		this();
	}
}
