package calralia.core.layout;

import java.util.Comparator;
import java.util.Hashtable;

/**
 *
 * This is the kernel class for a Graph will maintain its Nodes, Edges and the cursor for the user to insert and control its elements.
 *
 * @see Edge
 * @see DualChainGraph
 *
 */
public class Graph {

	EntryList nodeList;//结点列表

	EntryList edgeList;//边缘列表

	boolean nodesChanged;//结点改变

	boolean edgesChanged;

	/**
	 * Each allocator hands out indices into the values arrays of its own element kind.
	 */
	private SlotAllocator nodeSlots;//结点槽

	private SlotAllocator edgeSlots;//边槽
	
	/**
	 * A Hashtable, so a null key or null cursor passed to putProperty throws NullPointerException.
	 */
	private Hashtable properties;

	public Graph() {
		//初始化结点列表和边缘列表
		nodeList = new EntryList();
		edgeList = new EntryList();//边缘列表

		nodesChanged = false;
		edgesChanged = false;

		nodeSlots = new SlotAllocator();
		edgeSlots = new SlotAllocator();//边槽
		
		properties = new Hashtable(11);
	}
	
	/**
	 * 创建一个节点 
	 * @return DualChainGraph 返回一个节点
	 */
	public DualChainGraph createNode() {
		return new DualChainGraph(this);//创建一个节点
	}
	
	/**
	 * 连接
	 * @param node1 
	 * @param node2 
	 * @return Edge 返回一个边缘
	 */
	public Edge connect(DualChainGraph node1, DualChainGraph node2) {
		return createEdge(node1, node2);
	}

	/**
	 * 创建一个边缘
	 * @param node1
	 * @param node2
	 * @return Edge 返回一个边缘
	 */
	public Edge createEdge(DualChainGraph node1, DualChainGraph node2) {
		return new Edge(this, node1, node2);
	}
	
	/**
	 * 移除结点
	 * @param node
	 */
	public final void removeNode(DualChainGraph node) {
		// detachEdge unlinks the head of each chain, so each loop repeats until that chain is
		// empty. All incident edges go before the node leaves the list. Other nodes' count fields
		// are not renumbered.
		DualChainGraph node1;//定义一个节点
		Graph graph;//定义一个图形
		Edge edge;//定义一个边缘
		for (node1 = node, graph = this; (edge = node1.heads[0]) != null; graph.detachEdge(edge))//移除结点
			;
		for (; (edge = node1.heads[1]) != null; graph.detachEdge(edge))
			;
		graph.nodeList.remove(node1);
		node1.owner = null;
		graph.nodesChanged = true;
	}

	/**
	 * 移除边缘
	 * @param edge
	 */
	public final void removeEdge(Edge edge) {
		detachEdge(edge);//移除边缘
	}

	/**
	 * Throws IllegalArgumentException for an edge owned by another graph or already removed, so
	 * removing twice fails. Chain 0 is the source's outgoing chain and chain 1 the target's
	 * incoming chain.
	 */
	private void detachEdge(Edge edge)//移除边缘
	{
		if (edge.owner != this) {
			throw new IllegalArgumentException();//非法参数
		}
		DualChainGraph node = edge.source;
		DualChainGraph node1 = edge.target;
		DualChainGraph node2 = node;
		Edge edge1 = edge;
		node2.removeEdge(edge1, 0, 0);
		node1.removeEdge(edge1, 1, 1);
		edgeList.remove(edge);
		edge.owner = null;
		edgesChanged = true;
	}

	/**
	 * A detached edge only has its ends replaced. For an owned edge, only an end that actually
	 * changes is unlinked and reinserted, so passing the current ends does nothing.
	 */
	public static void reconnect(Edge edge, DualChainGraph node,
			DualChainGraph node1) {
		DualChainGraph node2 = edge.source;
		DualChainGraph node3 = edge.target;
		if (edge.owner == null) {
			edge.source = node;
			edge.target = node1;
			return;
		}
		if (node2 != node) {
			node2.removeEdge(edge, 0, 0);
			edge.source = node;
			node.insertEdge(edge, null, 0, 0, 0);
		}
		if (node3 != node1) {
			node3.removeEdge(edge, 1, 1);
			edge.target = node1;
			node1.insertEdge(edge, null, 1, 1, 0);
		}
	}

	/**
	 * Reverses the direction of the edge in place.
	 */
	public static void swapEnds(Edge edge) {
		reconnect(edge, edge.target, edge.source);
	}

	public final void unlinkEdge(Edge edge) {
		detachEdge(edge);
	}

	/**
	 * Only accepts a detached edge, otherwise IllegalArgumentException.
	 */
	public final void addEdge(Edge edge) {
		if (edge.owner != null) {
			throw new IllegalArgumentException();
		}
		Edge edge1 = edge;
		Graph graph = this;
		// Slots created while the edge was detached would index past its array, so it is grown to
		// the current slot count.
		if (edge1.values.length < graph.edgeSlots.capacity) {
			SlotAllocator slotallocator = graph.edgeSlots;
			SlotAllocator.resizeValues(edge1, edge1.values.length,
					graph.edgeSlots.capacity);
		}
		// EntryList.remove leaves the entry's next pointer intact. If that neighbour is still in
		// this graph, the edge returns to its old position; otherwise it goes to the end.
		if(edge.next != null && ((Edge)edge.next).owner == graph) {
			graph.edgeList.insertBefore(edge, edge.next);
		} else {
			graph.edgeList.append(edge);
		}
		edge.owner = graph;
		// Chain links left from the previous membership must be cleared before attachEnds relinks
		// both ends.
		edge.clearLinks();
		attachEnds(edge, edge.source, null, edge.target, null, 0, 0);
		graph.edgesChanged = true;
	}

	public final void deleteNode(DualChainGraph node) {
		removeNode(node);
	}

	/**
	 * The node gets empty chains and count equal to the node count before the append, 0-based.
	 */
	public final void addNode(DualChainGraph node) {
		DualChainGraph node1 = node;
		Graph graph = this;
		node1.index = graph.nodeList.getSize();
		node1.owner = graph;
		DualChainGraph node2 = node1;
		for (int i = 0; i <= 1; i++) {
			node2.heads[i] = null;
			node2.tails[i] = null;
			node2.counts[i] = 0;
		}

		// Grows the values array if slots were allocated while the node was outside the graph.
		if (node1.values.length < graph.nodeSlots.capacity) {
			SlotAllocator slotallocator = graph.nodeSlots;
			SlotAllocator.resizeValues(node1, node1.values.length,
					graph.nodeSlots.capacity);
		}
		graph.nodeList.append(node1);
		graph.nodesChanged = true;
	}

	public final int getNodeCount() {
		return nodeList.getSize();
	}

	public final int getNodeSize() {
		return nodeList.getSize();
	}

	public final int getEdgeCount() {
		return edgeList.getSize();
	}

	public final int getEdgeSize() {
		return edgeList.getSize();
	}

	public final boolean isNodeListEmpty() {
		if (nodeList.isEmpty())
			return true;
		return false;
	}

	public final boolean containsNode(DualChainGraph node) {
		if (node.owner == this)
			return true;
		return false;
	}

	public final boolean containsEdge(Edge edge) {
		if (edge.owner == this)
			return true;
		return false;
	}

	public final DualChainGraph firstNode() {
		return (DualChainGraph) nodeList.getFirst();
	}

	public final ElementCursor nodeCursor() {
		return nodeList.newCursor();
	}

	public final ElementCursor edgeCursor() {
		return edgeList.newCursor();
	}

	/**
	 * comparator orders each node's incoming chain (1) and comparator1 the outgoing chain (0).
	 * Either may be null to skip that chain; with both null nothing is sorted. One buffer sized to
	 * the edge count is shared by all nodes.
	 */
	public final void sort(Comparator comparator, Comparator comparator1) {
		Edge edgeBuffer[] = null;
		edgeBuffer = new Edge[edgeList.getSize()];
		if (comparator != null && comparator1 != null) {
			ElementCursor elementcursor = nodeList.newCursor();
			for (; elementcursor.hasNext(); elementcursor.next()) {
				elementcursor.currentNode().sortChain(comparator, 1, edgeBuffer);//排序链
				elementcursor.currentNode().sortChain(comparator1, 0, edgeBuffer);//排序链
			}

		} else if (comparator1 == null && comparator != null) {
			ElementCursor elementcursor1 = nodeList.newCursor();
			for (; elementcursor1.hasNext(); elementcursor1.next()) {
				elementcursor1.currentNode().sortChain(comparator, 1, edgeBuffer);//排序链
			}

		} else if (comparator1 != null && comparator == null) {
			ElementCursor elementcursor2 = nodeList.newCursor();
			for (; elementcursor2.hasNext(); elementcursor2.next()) {
				elementcursor2.currentNode().sortChain(comparator1, 0, edgeBuffer);//排序链 
			}

		}
	}

	public final ElementCursor createNodeProperty() {
		return nodeSlots.newNodeSlot(nodeList);
	}

	public final ElementCursor createEdgeProperty() {
		return edgeSlots.newEdgeSlot(edgeList);
	}

	/**
	 * Releasing the same slot twice throws RuntimeException. The index is cleared in every node
	 * and returned to the free stack, so the next slot that gets it starts from null. Cursors that
	 * are not NodeSlot are ignored.
	 */
	public final void releaseNodeProperty(ElementCursor elementcursor) {
		SlotAllocator slotallocator = nodeSlots;
		EntryList entrylist = nodeList;
		ElementCursor elementcursor1 = elementcursor;
		SlotAllocator slotallocator1 = slotallocator;
		if (elementcursor1 instanceof NodeSlot) {
			NodeSlot nodeslot;
			if ((nodeslot = (NodeSlot) elementcursor1).locked)
				throw new RuntimeException();
			nodeslot.locked = true;
			int i = ((NodeSlot) elementcursor1).index;
			if (!slotallocator1.freeIndices.contains(Integer.valueOf(i))) {
				SlotAllocator.clearSlot(entrylist, i);
				slotallocator1.freeIndices.push(Integer.valueOf(i));
				slotallocator1.cursors.removeElement(elementcursor1);
			}
		}
	}

	/**
	 * Releasing the same slot twice throws RuntimeException. The index is cleared in every edge
	 * and returned to the free stack. Cursors that are not EdgeSlot are ignored.
	 */
	public final void releaseEdgeProperty(ElementCursor elementcursor) {
		SlotAllocator slotallocator = edgeSlots;
		EntryList entrylist = edgeList;
		ElementCursor elementcursor1 = elementcursor;
		SlotAllocator slotallocator1 = slotallocator;
		if (elementcursor1 instanceof EdgeSlot) {
			EdgeSlot edgeslot;
			if ((edgeslot = (EdgeSlot) elementcursor1).locked)
				throw new RuntimeException();
			edgeslot.locked = true;
			int i = ((EdgeSlot) elementcursor1).index;
			if (!slotallocator1.freeIndices.contains(Integer.valueOf(i))) {
				SlotAllocator.clearSlot(entrylist, i);
				slotallocator1.freeIndices.push(Integer.valueOf(i));
				slotallocator1.cursors.removeElement(elementcursor1);
			}
		}
	}

	/**
	 * Returns null when nothing was stored under obj.
	 */
	public final ElementCursor getProperty(Object obj) {
		return (ElementCursor) properties.get(obj);
	}

	public final void putProperty(Object obj, ElementCursor elementcursor) {
		properties.put(obj, elementcursor);
	}

	public final void removeProperty(Object obj) {
		properties.remove(obj);
	}

	/**
	 * i and j are passed to insertEdge for the source and target chains; edge1 and edge2 are
	 * reference edges in those chains.
	 */
	private static void attachEnds(Edge edge, DualChainGraph node,
			Edge edge1, DualChainGraph node1, Edge edge2, int i, int j) {
		node.insertEdge(edge, edge1, 0, 0, i);
		node1.insertEdge(edge, edge2, 1, 1, j);
	}

	/**
	 * The values array is sized to the current slot count, and count is the list size before the
	 * append, 0-based.
	 */
	final void initNode(DualChainGraph node) {
		node.allocateValues(nodeSlots.capacity);
		DualChainGraph node1 = node;
		node1.owner = this;
		node1.heads = new Edge[2];
		node1.tails = new Edge[2];
		node1.counts = new int[2];
		node.index = nodeList.getSize();
		nodeList.append(node);
	}

	final void initEdge(Edge edge, DualChainGraph node, Edge edge1, DualChainGraph node1, Edge edge2, int i, int j) {
		Edge edge3 = edge;
		edge3.allocateValues(edgeSlots.capacity);
		Edge edge4 = edge3;
		Graph graph = this;
		edge4.owner = graph;
		edge4.outLinks = new Edge[2];
		edge4.inLinks = new Edge[2];
		edge4.source = node;
		edge4.target = node1;
		// index is the list size before the append, matching the numbering getIndex() produces.
		edge.index = edgeList.getSize();
		edgeList.append(edge);
		attachEnds(edge, edge.source, null, edge.target, null, 0, 0);
	}

}
