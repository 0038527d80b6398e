/*
 * Keeps nodes and edges in two EntryLists, each paired with a SlotAllocator that hands out indices
 * into every element's values array for per-element properties. initNode and initEdge append new
 * elements; initEdge also links the edge into its source's chain 0 and its target's chain 1.
 * Removal unlinks an edge from both chains and the list and clears its owner, and addNode and
 * addEdge put detached elements back. nodesChanged and edgesChanged mark indices as stale.
 */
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

	/**
	 * Set by every edge add or removal. Edge.getIndex then renumbers all edges in list order and
	 * clears it.
	 */
	boolean edgesChanged;

	private SlotAllocator nodeSlots;//结点槽

	private SlotAllocator edgeSlots;//边槽
	
	/**
	 * Caller-named properties kept under arbitrary keys. Hashtable rejects null keys and values.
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
	 * @param source 
	 * @param target 
	 * @return Edge 返回一个边缘
	 */
	public Edge connect(DualChainGraph source, DualChainGraph target) {
		return createEdge(source, target);
	}

	/**
	 * 创建一个边缘
	 * @param source
	 * @param target
	 * @return Edge 返回一个边缘
	 */
	public Edge createEdge(DualChainGraph source, DualChainGraph target) {
		return new Edge(this, source, target);
	}
	
	/**
	 * 移除结点
	 * @param node
	 */
	public final void removeNode(DualChainGraph node) {
		DualChainGraph node1;//定义一个节点
		Graph graph;//定义一个图形
		Edge edge;//定义一个边缘
		// Detaches whichever edge heads chain 0 (edges with this node as source) until that head
		// is null, then does the same for chain 1. The node leaves the list only after that.
		for (node1 = node, graph = this; (edge = node1.heads[0]) != null; graph.detachEdge(edge))//移除结点
			;
		for (; (edge = node1.heads[1]) != null; graph.detachEdge(edge))
			;
		graph.nodeList.remove(node1);
		// A null owner makes containsNode return false for this node.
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

	private void detachEdge(Edge edge)//移除边缘
	{
		// Edges of another graph are rejected, and so are detached edges whose owner is null, so
		// removing an edge twice throws.
		if (edge.owner != this) {
			throw new IllegalArgumentException();//非法参数
		}
		DualChainGraph source = edge.source;
		DualChainGraph target = edge.target;
		// The 0 and 1 arguments pick the chain the edge sits in at each end, matching where
		// attachEnds inserted it.
		source.removeEdge(edge, 0, 0);
		target.removeEdge(edge, 1, 1);
		edgeList.remove(edge);
		edge.owner = null;
		edgesChanged = true;
	}

	public static void reconnect(Edge edge, DualChainGraph source,
			DualChainGraph target) {
		DualChainGraph oldSource = edge.source;
		DualChainGraph oldTarget = edge.target;
		// A detached edge is in no chain, so only its end fields change; addEdge links it to the
		// new ends later.
		if (edge.owner == null) {
			edge.source = source;
			edge.target = target;
			return;
		}
		// Each end that changes is taken out of the old node's chain and inserted into the new
		// node's chain with no anchor and placement 0. An unchanged end keeps its chain position.
		if (oldSource != source) {
			oldSource.removeEdge(edge, 0, 0);
			edge.source = source;
			source.insertEdge(edge, null, 0, 0, 0);
		}
		if (oldTarget != target) {
			oldTarget.removeEdge(edge, 1, 1);
			edge.target = target;
			target.insertEdge(edge, null, 1, 1, 0);
		}
	}

	public static void swapEnds(Edge edge) {
		// An owned edge has both ends differ unless it is a loop, so it is moved in both chains.
		// For a loop, nothing changes.
		reconnect(edge, edge.target, edge.source);
	}

	public final void unlinkEdge(Edge edge) {
		detachEdge(edge);
	}

	public final void addEdge(Edge edge) {
		if (edge.owner != null) {
			throw new IllegalArgumentException();
		}
		// Slots may have been added while the edge was detached, so its values array is first
		// grown to the current capacity.
		if (edge.values.length < edgeSlots.capacity) {
			SlotAllocator.resizeValues(edge, edge.values.length,
					edgeSlots.capacity);
		}
		// If the neighbour left in the removed edge's next field still belongs to this graph, the
		// edge goes back in front of it. Otherwise the edge is appended.
		if(edge.next != null && ((Edge)edge.next).owner == this) {
			edgeList.insertBefore(edge, edge.next);
		} else {
			edgeList.append(edge);
		}
		edge.owner = this;
		// Stale chain pointers from before removal are cleared so attachEnds links the edge from a
		// clean state.
		edge.clearLinks();
		attachEnds(edge, edge.source, null, edge.target, null, 0, 0);
		edgesChanged = true;
	}

	public final void deleteNode(DualChainGraph node) {
		removeNode(node);
	}

	public final void addNode(DualChainGraph node) {
		// The index is the list size before appending, so with three nodes the added node gets
		// index 3. Heads, tails and counts are reset so the node starts with empty chains.
		node.index = nodeList.getSize();
		node.owner = this;
		for (int i = 0; i <= 1; i++) {
			node.heads[i] = null;
			node.tails[i] = null;
			node.counts[i] = 0;
		}

		if (node.values.length < nodeSlots.capacity) {
			SlotAllocator.resizeValues(node, node.values.length,
					nodeSlots.capacity);
		}
		nodeList.append(node);
		nodesChanged = true;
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
	 * incomingOrder orders each node's incoming chain (1) and outgoingOrder the outgoing chain (0).
	 * Either may be null to skip that chain; with both null nothing is sorted. One buffer sized to
	 * the edge count is shared by all nodes.
	 */
	public final void sort(Comparator incomingOrder, Comparator outgoingOrder) {
		Edge edgeBuffer[] = null;
		edgeBuffer = new Edge[edgeList.getSize()];
		if (incomingOrder != null && outgoingOrder != null) {
			ElementCursor nodes = nodeList.newCursor();
			for (; nodes.hasNext(); nodes.next()) {
				nodes.currentNode().sortChain(incomingOrder, 1, edgeBuffer);//排序链
				nodes.currentNode().sortChain(outgoingOrder, 0, edgeBuffer);//排序链
			}

		} else if (outgoingOrder == null && incomingOrder != null) {
			ElementCursor nodes = nodeList.newCursor();
			for (; nodes.hasNext(); nodes.next()) {
				nodes.currentNode().sortChain(incomingOrder, 1, edgeBuffer);//排序链
			}

		} else if (outgoingOrder != null && incomingOrder == null) {
			ElementCursor nodes = nodeList.newCursor();
			for (; nodes.hasNext(); nodes.next()) {
				nodes.currentNode().sortChain(outgoingOrder, 0, edgeBuffer);//排序链 
			}

		}
	}

	/**
	 * Each call reserves an index shared by every node's values array and clears it in all current
	 * nodes. releaseNodeProperty makes that index reusable.
	 */
	public final ElementCursor createNodeProperty() {
		return nodeSlots.newNodeSlot(nodeList);
	}

	public final ElementCursor createEdgeProperty() {
		return edgeSlots.newEdgeSlot(edgeList);
	}

	public final void releaseNodeProperty(ElementCursor property) {
		if (property instanceof NodeSlot) {
			NodeSlot slot;
			// Releasing the same slot twice throws RuntimeException. Handles that are not
			// NodeSlots are ignored.
			if ((slot = (NodeSlot) property).released)
				throw new RuntimeException();
			slot.released = true;
			int index = slot.index;
			// The index is cleared in every listed node and pushed back on the free stack for
			// reuse by the next createNodeProperty. The contains check keeps one index from being
			// stacked twice.
			if (!nodeSlots.freeIndices.contains(Integer.valueOf(index))) {
				SlotAllocator.clearSlot(nodeList, index);
				nodeSlots.freeIndices.push(Integer.valueOf(index));
				nodeSlots.issuedSlots.removeElement(property);
			}
		}
	}

	public final void releaseEdgeProperty(ElementCursor property) {
		if (property instanceof EdgeSlot) {
			EdgeSlot slot;
			if ((slot = (EdgeSlot) property).released)
				throw new RuntimeException();
			slot.released = true;
			int index = slot.index;
			// This follows the node-slot release path, acting on edgeList and edgeSlots.
			if (!edgeSlots.freeIndices.contains(Integer.valueOf(index))) {
				SlotAllocator.clearSlot(edgeList, index);
				edgeSlots.freeIndices.push(Integer.valueOf(index));
				edgeSlots.issuedSlots.removeElement(property);
			}
		}
	}

	/**
	 * Returns null when nothing was stored under key.
	 */
	public final ElementCursor getProperty(Object key) {
		return (ElementCursor) properties.get(key);
	}

	public final void putProperty(Object key, ElementCursor property) {
		properties.put(key, property);
	}

	public final void removeProperty(Object key) {
		properties.remove(key);
	}

	/**
	 * sourcePlacement and targetPlacement are passed to insertEdge for the source and target
	 * chains; sourceAnchor and targetAnchor are reference edges in those chains.
	 */
	private static void attachEnds(Edge edge, DualChainGraph source,
			Edge sourceAnchor, DualChainGraph target, Edge targetAnchor, int sourcePlacement, int targetPlacement) {
		source.insertEdge(edge, sourceAnchor, 0, 0, sourcePlacement);
		target.insertEdge(edge, targetAnchor, 1, 1, targetPlacement);
	}

	final void initNode(DualChainGraph node) {
		// The values array is sized to the current slot capacity. The node also gets fresh
		// two-element head, tail and count arrays for chains 0 and 1.
		node.allocateValues(nodeSlots.capacity);
		node.owner = this;
		node.heads = new Edge[2];
		node.tails = new Edge[2];
		node.counts = new int[2];
		node.index = nodeList.getSize();
		nodeList.append(node);
	}

	/**
	 * The Edge constructor calls this. The index equals the list size before appending, so it
	 * matches the list position without setting edgesChanged. attachEnds then links the edge at
	 * its source and target.
	 */
	final void initEdge(Edge edge, DualChainGraph source, Edge sourceAnchor, DualChainGraph target, Edge targetAnchor, int sourcePlacement, int targetPlacement) {
		edge.allocateValues(edgeSlots.capacity);
		edge.owner = this;
		edge.chainNext = new Edge[2];
		edge.chainPrevious = new Edge[2];
		edge.source = source;
		edge.target = target;
		edge.index = edgeList.getSize();
		edgeList.append(edge);
		attachEnds(edge, edge.source, null, edge.target, null, 0, 0);
	}

}
