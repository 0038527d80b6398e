/*
 * Runs LayoutRunner on a live Network and checks the node boxes it produces. In every direction
 * there must be no overlaps and the top-left boxes must sit at the gap offsets. Each direction
 * must give its own shape, and the callback must fire once on success and never for an unknown
 * direction. A cycle must be refused without moving nodes, and an expanded group must be laid out
 * inside while acting as one box outside.
 */
package calralia.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import calralia.Consts;
import calralia.Point;
import calralia.Rect;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

@RunWith(RobolectricTestRunner.class)
public class LayoutRunnerTest {

	/**
	 * Passed to the runner as its gaps; layout then expects the leftmost box edge at 10 and the
	 * topmost at 20.
	 */
	static final int GAP_X = 10;
	static final int GAP_Y = 20;

	Network network;
	int runs;
	/**
	 * Counts completions so that each run can assert the callback fired exactly once.
	 */
	Runnable callback = new Runnable() {
		@Override
		public void run() {
			runs++;
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		network = new Network(activity);
		activity.setContentView(network, new ViewGroup.LayoutParams(400, 400));
	}

	/**
	 * Every node starts at (200, 200), so the layout has to separate them from a single pile.
	 */
	Node node(String name) {
		Node node = new Node();
		node.setName(name);
		node.setLocation(new Point(200, 200));
		network.getElementBox().add(node);
		return node;
	}

	void link(Node from, Node to) {
		network.getElementBox().add(new Link(from, to));
	}

	/**
	 * Bounds as LinkRouter computes them, so the overlap and offset checks use each node's box
	 * rather than its location point.
	 */
	Rect bounds(Node node) {
		return LinkRouter.getNodeBounds(node, network);
	}

	/**
	 * Runs the layout and returns the nodes' centres.
	 */
	Point[] layout(int direction, Node... nodes) {
		// Resets the counter and restacks the given nodes, so every direction starts from the same
		// state.
		runs = 0;
		for (Node node : nodes) {
			node.setLocation(new Point(200, 200));
		}
		assertTrue(new LayoutRunner(network, direction, callback, GAP_X, GAP_Y, null).run());
		assertEquals(1, runs);
		Point[] centres = new Point[nodes.length];
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE;
		for (int i = 0; i < nodes.length; i++) {
			Rect b = bounds(nodes[i]);
			centres[i] = b.getCenter();
			left = Math.min(left, b.x);
			top = Math.min(top, b.y);
			for (int j = 0; j < i; j++) {
				assertFalse("direction " + direction, b.intersects(bounds(nodes[j])));
			}
		}
		// The smallest left and top edges over all boxes must equal the gaps to within half a
		// pixel.
		assertEquals(GAP_X, left, 0.5f);
		assertEquals(GAP_Y, top, 0.5f);
		return centres;
	}

	/**
	 * Whether the pairwise offsets of b are those of a turned by the matrix (xx xy / yx yy).
	 */
	static void assertTurned(Point[] a, Point[] b, int xx, int xy, int yx, int yy) {
		// Offsets are measured from the first node, so a shift of the whole layout does not
		// matter. For LAYOUT_EAST (0, 1, -1, 0), a tree offset of (0, 50) below the root becomes
		// (50, 0), to its right.
		for (int i = 1; i < a.length; i++) {
			float dx = a[i].x - a[0].x, dy = a[i].y - a[0].y;
			assertEquals(xx * dx + xy * dy, b[i].x - b[0].x, 0.5f);
			assertEquals(yx * dx + yy * dy, b[i].y - b[0].y, 0.5f);
		}
	}

	@Test
	public void directions() {
		// r has children a and b, a has child c
		Node r = node("r"), a = node("a"), b = node("b"), c = node("c");
		link(r, a);
		link(r, b);
		link(a, c);
		Node[] nodes = { r, a, b, c };

		// 2: the root above its children, each level in one row
		Point[] tree = layout(Consts.LAYOUT_TREE, nodes);
		assertEquals(tree[1].y, tree[2].y, 0f);
		assertTrue(tree[0].y < tree[1].y && tree[1].y < tree[3].y);
		// 3, 5, 6: the tree turned by 180, -90 and 90 degrees
		assertTurned(tree, layout(Consts.LAYOUT_REVERSETREE, nodes), -1, 0, 0, -1);
		assertTurned(tree, layout(Consts.LAYOUT_EAST, nodes), 0, 1, -1, 0);
		assertTurned(tree, layout(Consts.LAYOUT_WEST, nodes), 0, -1, 1, 0);
		// 7: layers from the top
		Point[] layers = layout(Consts.LAYOUT_HIERARCHIC, nodes);
		assertEquals(layers[1].y, layers[2].y, 0f);
		assertTrue(layers[0].y < layers[1].y && layers[1].y < layers[3].y);
		// 1: the root's children around it at one distance
		Point[] radial = layout(Consts.LAYOUT_CIRCULAR, nodes);
		assertEquals(radial[0].distance(radial[1]), radial[0].distance(radial[2]), 0.5);
		// 4: linked nodes nearer to each other than unlinked ones
		Point[] symmetric = layout(Consts.LAYOUT_SYMMETRIC, nodes);
		// r and a are linked, while b and c are not.
		assertTrue(symmetric[0].distance(symmetric[1]) < symmetric[2].distance(symmetric[3]));

		runs = 0;
		// For 8, run must return false without ever calling the callback.
		assertFalse(new LayoutRunner(network, 8, callback, GAP_X, GAP_Y, null).run());
		assertEquals(0, runs);
	}

	@Test
	public void treeOnCycle() {
		Node a = node("a"), b = node("b"), c = node("c");
		a.setLocation(new Point(50, 60));
		link(a, b);
		link(b, c);
		link(c, a);
		// Only a was moved off the pile, so after the refusal every node must still be exactly
		// where it was set.
		assertFalse(new LayoutRunner(network, Consts.LAYOUT_TREE, null, GAP_X, GAP_Y, null).run());
		assertEquals(new Point(50, 60), a.getLocation());
		assertEquals(new Point(200, 200), b.getLocation());
		assertEquals(new Point(200, 200), c.getLocation());
	}

	@Test
	public void nestedGroups() {
		// o - g, where the expanded g holds x - y and x - z
		Node o = node("o");
		Group g = new Group();
		g.setExpanded(true);
		Node x = new Node(), y = new Node(), z = new Node();
		for (Node child : new Node[] { x, y, z }) {
			child.setLocation(new Point(200, 200));
			g.addChild(child);
		}
		network.getElementBox().add(g);
		link(x, y);
		link(x, z);
		// This link joins o to the group as a whole rather than to one of its children.
		link(o, g);
		assertTrue(new LayoutRunner(network, Consts.LAYOUT_TREE, null, GAP_X, GAP_Y, null).run());

		// the children as a tree inside the group, the group and o as two boxes
		assertEquals(y.getY(), z.getY(), 0f);
		assertTrue(x.getY() < y.getY() && y.getX() != z.getX());
		Rect group = bounds(g);
		for (Node child : new Node[] { x, y, z }) {
			Rect b = bounds(child);
			// Both the top-left and bottom-right corners of each child must fall inside the
			// group's box.
			assertTrue(group.intersects(b.x, b.y) && group.intersects(b.getRight(), b.getBottom()));
		}
		assertFalse(group.intersects(bounds(o)));
		// Outside, the group and o are laid out as two boxes, and the upper of the two starts at
		// GAP_Y.
		assertEquals(GAP_Y, Math.min(group.y, bounds(o).y), 0.5f);
	}
}
