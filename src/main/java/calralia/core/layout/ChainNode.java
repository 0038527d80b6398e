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
	ChainNode successor;//链节点

	ChainNode predecessor;

	Object value;

	ChainNode(Object obj) {
		value = obj;
	}

	/**
	 * Get the next chain node toward the tail.
	 * @return
	 */
	public final ChainNode getSuccessor() {
		return successor;
	}

	/**
	 * 下一个链节点
	 * @return
	 */
	public final ChainNode getPredecessor() {
		return predecessor;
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
