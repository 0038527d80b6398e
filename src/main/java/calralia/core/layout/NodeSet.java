package calralia.core.layout;

/**
 * 节点集 是一种链接对象列表
 *
 */
public class NodeSet extends LinkedObjectList {

	/**
	 * 取第一边
	 * @return
	 */
	public final Edge getFirstEdge() {
		return (Edge) getFirst();//取第一边
	}

	/**
	 * @return (Edge) this.removeFirst()
	 */
	public final Edge removeFirstEdge() {
		return (Edge) removeFirst();
	}

	public NodeSet() {
	}//节点集 是一种链接对象列表

	public NodeSet(ElementCursor elements) {
		super(elements);
	}

	public final ElementCursor newCursor() {
		return new NodeSetCursor(this);
	}
	
	/**
	 * Both typed accessors cast whatever the list holds; the caller must know the element type.
	 */
	static final class NodeSetCursor extends LinkedObjectList.NodeCursor implements ElementCursor {

		NodeSetCursor(NodeList list) {
			// NodeCursor is an inner class, so the list is supplied as the enclosing
			// instance.
			list.super();
		}

		NodeSetCursor(NodeSet set) {
			set.super();
		}

		@Override
		public final DualChainGraph currentNode() {
			return (DualChainGraph) current();
		}

		@Override
		public final Edge currentEdge() {
			return (Edge) current();
		}
	}
}
