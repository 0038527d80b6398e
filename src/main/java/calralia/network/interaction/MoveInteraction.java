/*
 * When a drag starts on a selected node, collects the visible selected nodes plus whatever
 * LinkRouter.collectNodes adds to them, and announces the move. Each drag step turns the view
 * delta into model units by dividing by the zoom scale. It then moves every collected node, except
 * those an expanded group in the set already carries. The end event sends the same list.
 */
package calralia.network.interaction;

import android.view.MotionEvent;

import java.util.List;

import calralia.Point;
import calralia.core.layout.LinkRouter;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.network.Network;

/**
 * A drag that starts on a selected node moves the selected nodes, with their groups' children
 * and their followers, and fires "element.move.start" and "element.move.end" with them on the
 * interaction dispatcher.
 */
public class MoveInteraction extends Interaction {

	private List<Node> nodes;

	public MoveInteraction(Network network) {
		super(network);
	}

	@Override
	protected boolean acceptDrag(MotionEvent down) {
		Element element = getElementAt(down);
		if (!(element instanceof Node) || !network.isSelected(element)) {
			return false;
		}
		nodes = getSelectedNodes();
		// n is fixed before the loop, so only the selected nodes are expanded; the nodes
		// collectNodes appends are not visited again.
		for (int i = 0, n = nodes.size(); i < n; i++) {
			LinkRouter.collectNodes(nodes.get(i), nodes, null);
		}
		network.getInteractionDispatcher().fireEvent(new InteractionEvent(network, "element.move.start", nodes));
		return true;
	}

	@Override
	protected void onDrag(MotionEvent e, float dx, float dy) {
		// At scale 2, a 10 px drag moves the nodes 5 model units.
		float scale = view.getScale();
		for (Node node : nodes) {
			// an expanded group moves its children itself
			if (!isExpandedGroup(node.getParent()) || !nodes.contains(node.getParent())) {
				move(node, dx / scale, dy / scale);
			}
		}
	}

	/**
	 * setNodeLocation places a node by its centre and moves an expanded group's children along;
	 * their own children are moved here.
	 */
	private void move(Node node, float dx, float dy) {
		boolean expandedGroup = isExpandedGroup(node);
		// Expanded groups and shape nodes start from their bounds' centre, other nodes from their
		// location, and the shifted point goes to setNodeLocation.
		Point center = expandedGroup || node instanceof ShapeNode ? LinkRouter.getNodeBounds(node, network).getCenter() : node.getLocation();
		LinkRouter.setNodeLocation(node, center.offset(dx, dy), network);
		if (expandedGroup) {
			for (Object child : node.getChildren()) {
				// Recursion through move reaches deeper expanded groups in turn.
				if (isExpandedGroup(child)) {
					for (Object grandChild : ((Node) child).getChildren()) {
						if (grandChild instanceof Node) {
							move((Node) grandChild, dx, dy);
						}
					}
				}
			}
		}
	}

	private static boolean isExpandedGroup(Object data) {
		// A collapsed or childless group counts as a plain node.
		return data instanceof Group && ((Group) data).isExpanded() && ((Group) data).hasChildren();
	}

	@Override
	protected void onDragEnd(MotionEvent up) {
		network.getInteractionDispatcher().fireEvent(new InteractionEvent(network, "element.move.end", nodes));
	}
}
