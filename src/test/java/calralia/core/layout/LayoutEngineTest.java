/*
 * Builds a fresh graph for each case and checks the rules every layout shares with
 * assertPlacedApart, then each engine's own shape. For the tree layout that means levels and
 * centring, and refusing non-trees without moving boxes. The radial layout puts a cycle on a
 * circle with its tails on rays, the force-directed layout keeps linked boxes closest, and the
 * hierarchical layout must layer by links, remove crossings and keep spacing.
 */
package calralia.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each layout runs as LayoutRunner starts it: runLayout on an ElementGraph of 40 by 20 boxes.
 */
public class LayoutEngineTest {

	/**
	 * Six nodes: 0 has children 1 and 2, 1 has children 3 and 4, and 2 has child 5.
	 */
	private static final int[][] TREE = { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 1, 4 }, { 2, 5 } };

	private ElementGraph graph;
	private DualChainGraph[] nodes;
	private Edge[] edges;
	private int[][] links;

	/**
	 * Replaces the graph and every array. Each box is 40 by 20, and edges[i] is created from
	 * links[i] in order, so the two arrays line up index for index.
	 */
	private void build(int count, int[][] links) {
		this.links = links;
		graph = new ElementGraph();
		nodes = new DualChainGraph[count];
		for (int i = 0; i < count; i++) {
			nodes[i] = graph.createNode();
			graph.setSize(nodes[i], 40, 20);
		}
		edges = new Edge[links.length];
		for (int i = 0; i < links.length; i++) {
			edges[i] = graph.connect(nodes[links[i][0]], nodes[links[i][1]]);
		}
	}

	/**
	 * Positions are read as box centres, so the overlap test compares centre distances against the
	 * full width and height.
	 */
	private double x(int i) {
		return graph.getCenterX(nodes[i]);
	}

	private double y(int i) {
		return graph.getCenterY(nodes[i]);
	}

	private double distance(int i, int j) {
		return Math.hypot(x(i) - x(j), y(i) - y(j));
	}

	/**
	 * Direction is ignored: a link in either direction counts.
	 */
	private boolean linked(int i, int j) {
		for (int[] link : links) {
			if (link[0] == i && link[1] == j || link[0] == j && link[1] == i) {
				return true;
			}
		}
		return false;
	}

	/** No two boxes overlap, and the graph keeps its nodes and its links with their direction. */
	private void assertPlacedApart() {
		for (int i = 0; i < nodes.length; i++) {
			for (int j = i + 1; j < nodes.length; j++) {
				// Two 40 by 20 boxes overlap only when their centres are less than 40 apart in x
				// and less than 20 apart in y; for example, centres 39 apart in x and level in y
				// overlap.
				assertFalse("boxes " + i + " and " + j + " overlap",
						Math.abs(x(i) - x(j)) < 40 && Math.abs(y(i) - y(j)) < 20);
			}
		}
		assertEquals(nodes.length, graph.getNodeCount());
		assertEquals(links.length, graph.getEdgeCount());
		// Each edge must keep its original source and target, so a layout that turns edges around
		// or splits them must leave them as they were.
		for (int i = 0; i < links.length; i++) {
			assertSame(nodes[links[i][0]], edges[i].getSource());
			assertSame(nodes[links[i][1]], edges[i].getTarget());
		}
	}

	@Test
	public void treeLayoutPlacesLevelsByDepthWithParentsOverTheirChildren() {
		// Root 0 with children 1, 2, 3 and grandchild 4; two links point towards the root.
		build(5, new int[][] { { 1, 0 }, { 0, 2 }, { 3, 0 }, { 1, 4 } });
		new TreeLayout().runLayout(graph);
		assertPlacedApart();
		assertTrue(y(0) < y(1) && y(1) < y(4));
		assertEquals(y(1), y(2), 0.01);
		assertEquals(y(1), y(3), 0.01);
		double left = Math.min(x(1), Math.min(x(2), x(3)));
		double right = Math.max(x(1), Math.max(x(2), x(3)));
		// The root sits over the midpoint of its outermost children, and 4, the only child of 1,
		// sits straight under 1.
		assertEquals((left + right) / 2, x(0), 0.01);
		assertEquals(x(4), x(1), 0.01);
	}

	@Test
	public void treeLayoutRejectsACycleAndASecondComponentLeavingBoxesWhereTheyWere() {
		// A three-node cycle, and two separate links; both cases are built over four nodes, so
		// node 3 is isolated in the cycle case.
		int[][][] notTrees = { { { 0, 1 }, { 1, 2 }, { 2, 0 } }, { { 0, 1 }, { 2, 3 } } };
		for (int[][] notTree : notTrees) {
			build(4, notTree);
			// Node 1 is moved to (100, 50) before the run, so finding it still there shows the
			// refused layout wrote nothing back.
			graph.setCenter(nodes[1], 100, 50);
			assertThrows(IllegalArgumentException.class, () -> new TreeLayout().runLayout(graph));
			assertEquals(100, x(1), 0);
			assertEquals(50, y(1), 0);
		}
	}

	@Test
	public void radialLayouterPutsACycleOnACircleAndItsTailsOnRaysFromItsCentre() {
		// The cycle 0-1-2-3 with the tail 0-4 and the tail 2-5-6.
		build(7, new int[][] { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 0 }, { 0, 4 }, { 2, 5 }, { 5, 6 } });
		new RadialLayouter().runLayout(graph);
		assertPlacedApart();
		// The circle's centre is taken as the mean of the four cycle centres, and every cycle node
		// must lie within 0.5 of node 0's radius.
		double cx = (x(0) + x(1) + x(2) + x(3)) / 4;
		double cy = (y(0) + y(1) + y(2) + y(3)) / 4;
		double radius = Math.hypot(x(0) - cx, y(0) - cy);
		for (int i = 1; i < 4; i++) {
			assertEquals(radius, Math.hypot(x(i) - cx, y(i) - cy), 0.5);
		}
		int[][] rays = { { 0, 4 }, { 2, 5 }, { 5, 6 } };
		for (int[] ray : rays) {
			int inner = ray[0];
			int outer = ray[1];
			// Each tail link's two ends must point the same way from the centre to within 0.01
			// rad, with the outer end farther out; because 5->6 is checked too, a two-node tail
			// stays on a single ray.
			assertEquals(Math.atan2(y(inner) - cy, x(inner) - cx), Math.atan2(y(outer) - cy, x(outer) - cx), 0.01);
			assertTrue(Math.hypot(x(outer) - cx, y(outer) - cy) > Math.hypot(x(inner) - cx, y(inner) - cy));
		}
	}

	@Test
	public void forceDirectedLayoutKeepsLinkedBoxesCloserThanAllOthers() {
		build(6, TREE);
		ForceDirectedLayout layout = new ForceDirectedLayout();
		layout.useCenterPull();
		layout.runLayout(graph);
		assertPlacedApart();
		double longestLink = 0;
		// In TREE the siblings 1 and 2 are unlinked, so they must be farther apart than any parent
		// and child, such as 0 and 1.
		double nearestOther = Double.MAX_VALUE;
		for (int i = 0; i < 6; i++) {
			for (int j = i + 1; j < 6; j++) {
				if (linked(i, j)) {
					longestLink = Math.max(longestLink, distance(i, j));
				} else {
					nearestOther = Math.min(nearestOther, distance(i, j));
				}
			}
		}
		assertTrue(longestLink + " < " + nearestOther, longestLink < nearestOther);
	}

	@Test
	public void hierarchicalLayoutLayersFollowTheLinksAndAvoidCrossings() {
		// 0 -> 4 spans three layers, so it runs through dummy nodes that must be gone afterwards;
		// 4 -> 1 closes a cycle and is turned around while the layers are built.
		build(5, new int[][] { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 2, 3 }, { 3, 4 }, { 0, 4 }, { 4, 1 } });
		new HierarchicalLayout().runLayout(graph);
		assertPlacedApart();
		// Layers run downwards along the links, from 0 through 1 to 3 and then 4; 1 and 2 share a
		// layer below 0.
		assertTrue(y(0) < y(1) && y(1) < y(3) && y(3) < y(4));
		assertEquals(y(1), y(2), 0.01);

		// In node order 0 -> 3 would cross 1 -> 2; the layer order must undo that.
		build(4, new int[][] { { 0, 3 }, { 1, 2 }, { 1, 3 } });
		new HierarchicalLayout().runLayout(graph);
		assertPlacedApart();
		// The sources 0 and 1 form one layer and the targets 2 and 3 the next; whichever way round
		// 0 and 1 fall, 0's only target 3 must fall on the same side of 2.
		assertEquals(x(0) < x(1), x(3) < x(2));
	}

	@Test
	public void hierarchicalLayoutKeepsTheNodeSpacingBetweenNeighboursInALayer() {
		// Node 7 is 2 narrower than the rest, so the members of a block do not all share one x.
		build(9, new int[][] { { 4, 5 }, { 1, 3 }, { 2, 6 }, { 1, 7 }, { 0, 4 }, { 3, 6 }, { 2, 4 }, { 0, 7 }, { 1, 8 } });
		graph.setSize(nodes[7], 38, 20);
		new HierarchicalLayout().runLayout(graph);
		for (int i = 0; i < nodes.length; i++) {
			for (int j = 0; j < nodes.length; j++) {
				// Comparing y exactly picks out nodes in the same layer. The gap runs from i's
				// right edge to j's left edge using top-left x, and checking every ordered pair
				// covers each pair of neighbours.
				if (i != j && y(i) == y(j) && x(i) < x(j)) {
					double gap = graph.getX(nodes[j]) - graph.getX(nodes[i]) - graph.getWidth(nodes[i]);
					assertTrue("gap " + i + "-" + j + " is " + gap, gap >= 20 - 1e-9);
				}
			}
		}
	}
}
