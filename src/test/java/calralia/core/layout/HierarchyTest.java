/*
 * Unit checks on the layout graph and its geometry: removing an edge keeps a node's two edge
 * chains consistent around a self-loop, coordinate types compare and hash alike regardless of the
 * sign of zero, lines intersect correctly, and the generic geometry accessor matches the node
 * accessor.
 */
package calralia.core.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import calralia.Point;

/**
 * The layout graph and the geometry the hierarchical layout works with.
 */
public class HierarchyTest {

	/**
	 * Counts by stepping the cursor to its end, which leaves the cursor exhausted.
	 */
	private static int count(ElementCursor cursor) {
		int n = 0;
		for (; cursor.hasNext(); cursor.next()) {
			n++;
		}
		return n;
	}

	@Test
	public void removingAnEdgeNextToASelfLoopKeepsTheOtherChainWhole() {
		ElementGraph graph = new ElementGraph();
		DualChainGraph a = graph.createNode();
		DualChainGraph b = graph.createNode();
		DualChainGraph c = graph.createNode();
		graph.connect(a, a);
		graph.connect(a, c);
		Edge in = graph.connect(b, a);
		// After b->a is removed, a keeps its self-loop and a->c: the left chain holds both, and
		// the right chain holds only the self-loop.
		graph.removeEdge(in);
		assertEquals(2, count(a.iterateLeft()));
		assertEquals(1, count(a.iterateRight()));
	}

	@Test
	public void pointsEqualUpToTheSignOfZeroHashAlike() {
		Set<Object> set = new HashSet<>();
		set.add(new Coordinate(5, 0.0));
		set.add(new Coordinate(5, -0.0));
		set.add(new ExtendedCoordinate(-0.0, 1, 2, 3));
		set.add(new ExtendedCoordinate(0.0, 1, 2, 3));
		set.add(new Point2D(4, 0.0));
		set.add(new Point2D(4, -0.0));
		// 0.0 and -0.0 differ in their bits, so each pair collapses only if both equals and
		// hashCode ignore the sign, leaving three distinct points.
		assertEquals(3, set.size());
	}

	@Test
	public void linesCrossWhereBothPassAndParallelLinesNowhere() {
		// y = 2 and y = x cross at (2, 2).
		Point2D p = Line2D.intersect(new Line2D(new Point2D(0, 2), new Point2D(5, 2)),
				new Line2D(new Point2D(0, 0), new Point2D(1, 1)));
		assertEquals(2, p.getX(), 1e-9);
		assertEquals(2, p.getY(), 1e-9);
		// Both lines have slope 2 and are therefore parallel, so there is no crossing.
		assertNull(Line2D.intersect(new Line2D(new Point2D(0, 0), new Point2D(1, 2)),
				new Line2D(new Point2D(0, 1), new Point2D(1, 3))));

		// x = 1 and y = -x cross at (1, -1), 1 from the vertical line's start and 6 from its end.
		Point[] around = new Line(1, 0, 1, 5).intersectionPoints(new Line(0, 0, 2, -2), 100);
		assertNotNull(around);
		// The expected points are the crossing (1, -1) moved up by 1 and down by 6 along x = 1,
		// giving (1, 0) and (1, -7).
		assertEquals(1, around[0].x, 1e-6);
		assertEquals(0, around[0].y, 1e-6);
		assertEquals(1, around[1].x, 1e-6);
		assertEquals(-7, around[1].y, 1e-6);
	}

	@Test
	public void aNodeHasGeometryThroughTheGenericAccessor() {
		ElementGraph graph = new ElementGraph();
		DualChainGraph node = graph.createNode();
		graph.setSize(node, 40, 20);
		// Both accessors must return the same object, not merely equal geometry.
		assertSame(graph.getNodeGeometry(node), graph.getGeometry(node));
	}
}
