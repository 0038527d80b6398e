/*
 * Base of nodes and edges: list links plus a per-element property values array.
 */
package calralia.core.layout;

class ListEntry {

	ListEntry prev;//上一条目

	ListEntry next;//下一条目

	Object values[];

	protected ListEntry() {
	}

	final void allocateValues(int count) {
		values = new Object[count];
	}

}
