package calralia.core.layout;

/**
 *
 * Node list with a cursor.
 *
 */

public class NodeList extends LinkedObjectList {

	/**
	 * @return (DualChainGraph) this.getFirst()
	 */
	public final DualChainGraph getFirstNode() {
		return (DualChainGraph) getFirst();
	}

	/**
	 * @return (DualChainGraph) this.getLast()
	 */
	public final DualChainGraph getTailNode() {
		return (DualChainGraph) getLast();
	}

	/**
	 * @return (DualChainGraph) this.removeFirst()
	 */
	public final DualChainGraph removeFirstNode() {
		return (DualChainGraph) removeFirst();
	}

	/**
	 * 新建访问器
	 * @return new NodeSet.NodeSetCursor(this)
	 */
	public final ElementCursor newCursor()//新建访问器
	{
		return new NodeSet.NodeSetCursor(this);//新建访问器
	}

	public NodeList() {
	}

	public NodeList(ElementCursor elements) {
		super(elements);
	}

	/**
	 * Adds nodes in array order. A null array throws NullPointerException.
	 */
	public NodeList(DualChainGraph nodes[]) {
		super();
		int i = 0;
		do {
			if (i >= nodes.length)
				break;
			addLast(nodes[i]);
			i++;
		} while (true);
	}

}
