package calralia.core.layout;

/**
 * 
 * A simple chain node holding a value that the user may set to any object.
 * 
 *
 */

public final class ChainNode {

	/**
	 * Links are package-private so the owning list can relink nodes directly. value may be any
	 * object, including null.
	 */
	ChainNode prev;//链节点

	ChainNode next;

	Object value;

	ChainNode(Object obj) {
		value = obj;
	}

	/**
	 * Get prev chain node.
	 * @return
	 */
	public final ChainNode getPrev() {
		return prev;
	}

	/**
	 * 下一个链节点
	 * @return
	 */
	public final ChainNode getNext() {
		return next;
	}

	/**
	 * Set node original object.
	 * @param obj
	 */
	public final void setValue(Object obj) {
		value = obj;
	}

	/**
	 * Get node original object
	 * @return
	 */
	public final Object getValue() {
		return value;
	}
}
